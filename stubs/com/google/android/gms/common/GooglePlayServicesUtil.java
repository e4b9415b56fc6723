package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

// Stand-in for Play services' GooglePlayServicesUtil: the maps stand-in always counts as available.
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new Dialog(activity);
	}
}
