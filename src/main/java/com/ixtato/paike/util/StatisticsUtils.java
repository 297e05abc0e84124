package com.ixtato.paike.util;

import android.content.Context;
import android.util.Log;

/**
 * Records user actions (upload and "more" buttons) in the log under the tag "Statistics".
 */
public class StatisticsUtils {

	private static final String TAG = "Statistics";

	/**
	 * An upload-type action: its name, the page it came from, the activity id, a label and a value.
	 */
	public static void upload_Statistics(Context context, String action, String from, String id, String label,
			String value) {
		Log.i(TAG, action + "|" + from + "|" + id + "|" + label + "|" + value);
	}

	/**
	 * A tap on a "more" button: the page, a label and a value.
	 */
	public static void MoreBt_Statistics(Context context, String from, String label, String value) {
		Log.i(TAG, "更多|" + from + "|" + label + "|" + value);
	}
}
