package com.ixtato.paike.util;

import android.util.Log;

/**
 * Log lines of the app under one tag.
 */
public class LogUtils {

	private static final String TAG = "paike";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
