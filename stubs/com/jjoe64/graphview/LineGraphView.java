package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

// Stand-in for GraphView 3's LineGraphView: joins a series' points with straight lines.
public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, float[] xs, float[] ys, Paint paint) {
		if (xs.length == 1)
			canvas.drawPoint(xs[0], ys[0], paint);
		for (int i = 1; i < xs.length; i++)
			canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
	}
}
