/*
 * Draws an artificial horizon from the pitch and roll passed to setAttitude. setAttitude stores
 * the two angles and invalidates the view, so onDraw repaints with them. onDraw first draws the
 * tilted, shifted sky, ground and horizon line inside a saved and rotated canvas. It then restores
 * the canvas and draws a fixed yellow aircraft symbol in screen coordinates, so the symbol never
 * tilts with the horizon.
 */
package com.velviria.atitude.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// Artificial horizon: sky over ground, the horizon shifted by pitch and tilted by roll (degrees).
public class AttitudeIndicator extends View {
	/**
	 * Both angles start at 0, so before the first setAttitude the horizon is level and passes
	 * through the centre.
	 */
	private float pitch, roll;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AttitudeIndicator(Context context) {
		super(context);
	}

	public AttitudeIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttitudeIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAttitude(float pitch, float roll) {
		this.pitch = pitch;
		this.roll = roll;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		// big is w + h, which is more than half the diagonal, so the sky and ground rectangles
		// still cover the whole view at any rotation and at any horizon offset within one view
		// height.
		float cx = w / 2f, cy = h / 2f, big = w + h;
		// 45 degrees of pitch moves the horizon half the height; nose up moves it down.
		float horizon = cy + pitch * (h / 90f);
		canvas.save();
		canvas.clipRect(0, 0, w, h);
		// The canvas turns by the negative roll around the centre, so the horizon tilts against
		// the device: a roll of 20 draws the horizon turned 20 degrees the other way.
		canvas.rotate(-roll, cx, cy);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(60, 140, 220));
		canvas.drawRect(cx - big, horizon - big, cx + big, horizon, paint);
		paint.setColor(Color.rgb(140, 90, 40));
		canvas.drawRect(cx - big, horizon, cx + big, horizon + big, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Math.max(2, h / 60f));
		canvas.drawLine(cx - big, horizon, cx + big, horizon, paint);
		// The restore has to come before the symbol, or the yellow marks would rotate with the
		// horizon.
		canvas.restore();
		paint.setColor(Color.YELLOW);
		paint.setStrokeWidth(Math.max(3, h / 40f));
		// Each wing runs from a quarter to a twelfth of the width out from the centre, leaving a
		// gap around the centre dot; for w = 600 that is x 150..250 and 350..450.
		canvas.drawLine(cx - w / 4f, cy, cx - w / 12f, cy, paint);
		canvas.drawLine(cx + w / 12f, cy, cx + w / 4f, cy, paint);
		canvas.drawCircle(cx, cy, Math.max(3, h / 40f), paint);
	}
}
