/*
 * Decodes a downsampled bitmap of an image file for use as a small preview.
 */
package com.simple.apps.camera.continous.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	private static final int THUMBNAIL_DP = 64;

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least the
	 * thumbnail size.
	 */
	public static Bitmap getThumbnail(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A first pass reads only the bounds. An unreadable file leaves them at 0 or -1, and the
		// method returns null.
		if(options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int size = (int) (THUMBNAIL_DP * context.getResources().getDisplayMetrics().density);
		options.inSampleSize = 1;
		// For a 4000x3000 image at density 2 the target is 128. The sample size grows to 16 and
		// stops there because 3000/32 is 93, so the result is about 250x187.
		while(Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
