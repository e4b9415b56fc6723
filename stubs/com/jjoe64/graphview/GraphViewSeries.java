package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

// Stand-in for GraphView 3's GraphViewSeries: a named list of points with a line colour.
public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		public int color = 0xff0077cc;
	}

	final String description;
	final GraphViewSeriesStyle style;
	final GraphViewData[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values) {
		this.description = description;
		this.style = style != null ? style : new GraphViewSeriesStyle();
		this.values = values;
	}
}
