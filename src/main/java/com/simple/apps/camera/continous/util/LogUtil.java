/*
 * Writes info messages to the log under one fixed tag.
 */
package com.simple.apps.camera.continous.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "Camera";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
