package com.jjoe64.graphview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

// Stand-in for GraphView 3's GraphView: a small view that draws its title, labels and series,
// scaled to the min/max of all points and to the view's size.
public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	/**
	 * Both label arrays start empty, so no labels are drawn until they are set, whereas GraphView
	 * 3 generates number labels from the data when none are given.
	 */
	private String[] verticalLabels = new String[0];
	private String[] horizontalLabels = new String[0];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphView(Context context, String title) {
		super(context);
		this.title = title == null ? "" : title;
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	public void setVerticalLabels(String[] labels) {
		verticalLabels = labels;
		invalidate();
	}

	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
		invalidate();
	}

	/** Draws one series whose points are already in view pixels. */
	protected abstract void drawSeries(Canvas canvas, float[] xs, float[] ys, Paint paint);

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float text = 12 * density, gap = text / 2;
		paint.setTextSize(text);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL);

		float labelWidth = 0;
		for (String label : verticalLabels)
			labelWidth = Math.max(labelWidth, paint.measureText(label));
		float left = labelWidth + gap, right = getWidth() - gap;
		float top = title.length() > 0 ? text * 2 : gap;
		float bottom = getHeight() - (horizontalLabels.length > 0 ? text * 2 : gap);
		if (right <= left || bottom <= top)
			return;

		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(title, left, text, paint);
		for (int i = 0; i < verticalLabels.length; i++) {
			float y = top + (bottom - top) * step(i, verticalLabels.length);
			canvas.drawText(verticalLabels[i], 0, y + text / 3, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < horizontalLabels.length; i++) {
			float x = left + (right - left) * step(i, horizontalLabels.length);
			canvas.drawText(horizontalLabels[i], x, getHeight() - gap, paint);
		}
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries s : series)
			for (GraphViewData d : s.values) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
				minY = Math.min(minY, d.valueY);
				maxY = Math.max(maxY, d.valueY);
			}
		double rangeX = maxX > minX ? maxX - minX : 1;
		double rangeY = maxY > minY ? maxY - minY : 1;

		paint.setStrokeWidth(3 * density);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (GraphViewSeries s : series) {
			float[] xs = new float[s.values.length], ys = new float[s.values.length];
			for (int i = 0; i < xs.length; i++) {
				xs[i] = (float) (left + (s.values[i].valueX - minX) / rangeX * (right - left));
				ys[i] = (float) (bottom - (s.values[i].valueY - minY) / rangeY * (bottom - top));
			}
			paint.setColor(s.style.color);
			drawSeries(canvas, xs, ys, paint);
		}
		paint.setStrokeWidth(0);
	}

	// Position of label i of n along an axis, from 0 to 1.
	private static float step(int i, int n) {
		return n > 1 ? (float) i / (n - 1) : 0;
	}
}
