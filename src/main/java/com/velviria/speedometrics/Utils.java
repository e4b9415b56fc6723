package com.velviria.speedometrics;

// App-wide flags: banners load only while addstatus is true; a finished purchase clears it.
public class Utils {
	public static boolean addstatus = true;
}
