/*
 * Draws a speedometer dial: a white 270-degree arc scaled 0 to 240, a tick every 10 with a longer,
 * thicker one and a number every 40, and a red needle with a hub at the current value.
 * setTargetValue clamps the value and asks for a redraw, and onDraw works out all geometry again
 * from the view's size on each pass, sharing one Paint and one RectF.
 */
package com.velviria.speedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// Speed gauge: a 270-degree dial from 0 to MAX with ticks, labels and a needle at the speed.
public class PowerView extends View {
	private static final int MAX = 240;
	/**
	 * Canvas angles run clockwise from the right: 135 is lower left and 135 + 270 = 405 ends at
	 * lower right, so the gap sits at the bottom.
	 */
	private static final float START = 135, SWEEP = 270;
	private float value;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PowerView(Context context) {
		super(context);
	}

	public PowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PowerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTargetValue(float value) {
		// Clamping keeps the needle on the arc: 300 draws at 240 and -5 draws at 0.
		this.value = Math.max(0, Math.min(MAX, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.9f;
		// The size is zero before layout, and there is nothing to draw then.
		if (r <= 0)
			return;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r * 0.04f);
		paint.setColor(Color.WHITE);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, START, SWEEP, false, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r * 0.12f);
		for (int v = 0; v <= MAX; v += 10) {
			// For example, 120 maps to 135 + 270 * 120 / 240 = 270 degrees, which points straight
			// up because canvas y grows downward.
			double a = Math.toRadians(START + SWEEP * v / MAX);
			float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
			float inner = v % 40 == 0 ? r * 0.85f : r * 0.92f;
			// Style and width are set on every pass because drawing a label switches the shared
			// Paint to FILL.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(v % 40 == 0 ? r * 0.025f : r * 0.012f);
			canvas.drawLine(cx + cos * inner, cy + sin * inner, cx + cos * r, cy + sin * r, paint);
			if (v % 40 == 0) {
				paint.setStyle(Paint.Style.FILL);
				// Labels sit at 0.7 r, inside the ticks; the small downward shift lowers the text
				// baseline so the number centres near that point.
				canvas.drawText(String.valueOf(v), cx + cos * r * 0.7f, cy + sin * r * 0.7f + r * 0.04f, paint);
			}
		}
		double a = Math.toRadians(START + SWEEP * value / MAX);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r * 0.03f);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r * 0.8f, cy + (float) Math.sin(a) * r * 0.8f, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, r * 0.06f, paint);
	}
}
