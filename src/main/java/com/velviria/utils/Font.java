/*
 * Lists asset paths of the bundled font files, indexed by position.
 */
package com.velviria.utils;

public class Font {
	public static String[] fontpath = { "font/LET'S GO DIGITAL REGULAR.TTF",
			"font/ZURCH.TTF", 
			"font/ZURCHBC.TTF",
			"font/ZURCHBCI.TTF" };
}
