package com.velviria.speedometrics.video;

/**
 * One callback that receives the current playback position as an int.
 */
public interface VideoCallback {

	/**
	 * Add your progress bar update code in this method
	 * 
	 * @param mCurPos
	 *            Current position of the active video.
	 */
	void onProgressUpdate(int mCurPos);
}
