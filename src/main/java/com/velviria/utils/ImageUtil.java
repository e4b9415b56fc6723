/*
 * Decodes an image file at a power-of-two reduction that keeps both sides at 200 pixels or more,
 * and returns null for a missing, unreadable or undecodable file.
 */
package com.velviria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

// Decodes pictures scaled down to about the size the vehicle pager shows.
public class ImageUtil {
	private static final int REQUIRED_SIZE = 200;

	public static Bitmap decodeFile(String path) {
		if (path == null || !new File(path).canRead())
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		// A bounds-only decode leaves the sizes at zero or below when the file is not an image.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;
		int scale = 1;
		// For example, 1600x1200 doubles to a scale of 4 (400x300); a scale of 8 would make the
		// height 150, which is below 200.
		while (bounds.outWidth / (scale * 2) >= REQUIRED_SIZE
				&& bounds.outHeight / (scale * 2) >= REQUIRED_SIZE)
			scale *= 2;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}
}
