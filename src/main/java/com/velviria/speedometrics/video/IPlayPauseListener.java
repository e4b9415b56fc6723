/*
 * Callback for buffering progress and for playback starting or pausing.
 */
package com.velviria.speedometrics.video;

public interface IPlayPauseListener {
	public void onBuffer(long duration, int percentage);

	public void onPlay();

	public void onPause();
}
