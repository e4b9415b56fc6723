package com.revmob.ads.fullscreen;

// Stand-in for RevMob's fullscreen ad: it shows nothing, so hiding it does nothing.
public class RevMobFullscreen {

	public void hide() {
	}
}
