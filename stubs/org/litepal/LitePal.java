/*
 * Stand-in for LitePal (org.litepal.LitePal): only the init the stand-in DataSupport needs,
 * written from the app's calls. The Application must call LitePal.initialize(this) in onCreate.
 */
package org.litepal;

import android.content.Context;

public class LitePal {

	private static Context sContext;

	/**
	 * Keeps the application context; the database file is opened on first use (and reopened
	 * when a new context is given).
	 */
	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Context getContext() {
		if (sContext == null) {
			throw new IllegalStateException("LitePal.initialize(Context) was not called");
		}
		return sContext;
	}
}
