/*
 * Static helpers that turn milliseconds or the current clock into display strings, and reformat a
 * slash-separated day/month/year string. Each call builds its own SimpleDateFormat with the
 * default locale and time zone.
 */
package com.velviria.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Date {

	public static String getdateindateformatTwo(long milliSeconds) {
		// Create a DateFormatter object for displaying date in specified
		// format.
		DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	public static String getTodayDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");
		// Splits the formatted date on spaces so that only the month part is upper-cased.
		String[] parts = mDateFormat.format(c.getTime()).split(" ");
		parts[1] = parts[1].toUpperCase();
		return parts[0] + " " + parts[1] + " " + parts[2];
	}

	public static String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss");
		return mDateFormat.format(c.getTime());
	}

	public static String dateshow(String v) {
		String monval = "";
		// Expects day/month/year; fewer than three parts throws ArrayIndexOutOfBoundsException.
		String[] data = v.split("/");
		String day = data[0];
		String s = data[1];
		int mon = 0;
		try {
			mon = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String year = data[2];
		switch (mon) {
		case 1:
			monval = "Jan";
			break;
		case 2:
			monval = "Feb";
			break;
		case 3:
			monval = "Mar";
			break;
		case 4:
			monval = "Apr";
			break;
		case 5:
			monval = "May";
			break;
		case 6:
			monval = "Jun";
			break;
		case 7:
			monval = "July";
			break;
		case 8:
			monval = "Aug";
			break;
		case 9:
			monval = "Sep";
			break;
		case 10:
			monval = "Oct";
			break;
		case 11:
			monval = "Nov";
			break;
		case 12:
			monval = "Dec";
			break;

		default:
			break;
		}
		// Month part 3 gives "Mar", two spaces, the day, a dot, two spaces, then the year; month 7
		// gives the four-letter "July".
		return monval + "  " + day + ".  " + year;
	}

}
