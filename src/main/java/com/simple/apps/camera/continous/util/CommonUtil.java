/*
 * Static helpers for screen measurements, readable file sizes and sharing plain text through a
 * chooser.
 */
package com.simple.apps.camera.continous.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

public class CommonUtil {

	/**
	 * On-screen navigation keys take height from what apps get, so the real height is larger.
	 */
	public static boolean hasSoftKeys(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics realMetrics = new DisplayMetrics();
		display.getRealMetrics(realMetrics);
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Equal heights, as on a device without on-screen keys, give false.
		return realMetrics.heightPixels > metrics.heightPixels;
	}

	public static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		// getIdentifier returns 0 when the platform has no such dimension, and the result is then
		// 0 pixels.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * Works in steps of 1024: 1023 gives "1023 B", 1536 gives "1.5 KB" and 3145728 gives "3.0 MB".
	 * The decimal mark follows the default locale.
	 */
	public static String getFileSizeStr(long size) {
		if(size < 1024)
			return size + " B";
		if(size < 1024 * 1024)
			return String.format("%.1f KB", size / 1024f);
		return String.format("%.1f MB", size / (1024f * 1024f));
	}

	public static void sendMsg(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser gets no custom title.
		context.startActivity(Intent.createChooser(intent, null));
	}
}
