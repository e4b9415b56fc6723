/*
 * A plain SurfaceView with the three standard view constructors, so it can be built in code or
 * inflated from layout XML with attributes and a default style.
 */
package com.velviria.speedometrics.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

// The surface VideoPlayActivity plays its video into.
public class CustomVideoView extends SurfaceView {

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
