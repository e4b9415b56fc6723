package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' AdRequest: an empty request, since no ad is ever loaded.
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
