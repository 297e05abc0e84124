// Stand-in for the Gridsum analytics library (com.gridsum.tracker), written from the app's calls. It sends
// nothing: each call is only logged.
package com.gridsum.tracker;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

public final class GridsumWebDissector {
	private static final String TAG = "GridsumWebDissector";
	private static GridsumWebDissector instance;

	private GridsumWebDissector() {
	}

	public static synchronized GridsumWebDissector getInstance() {
		if (instance == null) {
			instance = new GridsumWebDissector();
		}
		return instance;
	}

	public void trackPageView(Activity activity) {
		Log.d(TAG, "page view " + activity.getClass().getSimpleName());
	}

	public void trackPageView(Fragment fragment) {
		Log.d(TAG, "page view " + fragment.getClass().getSimpleName());
	}

	public void trackHeartBeat() {
		Log.d(TAG, "heart beat");
	}

	public void trackFragmentHeartBeat() {
		Log.d(TAG, "fragment heart beat");
	}
}
