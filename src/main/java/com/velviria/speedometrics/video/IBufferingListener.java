/*
 * Callback through which a listener learns buffering starts or stops.
 */
package com.velviria.speedometrics.video;

public interface IBufferingListener {
	void onBuffering(boolean isBuffering);
}
