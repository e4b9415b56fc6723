/*
 * Callback that tells a listener a seek has finished.
 */
package com.velviria.speedometrics.video;

public interface ISeekListener {
	public void onSeekComplete();
}
