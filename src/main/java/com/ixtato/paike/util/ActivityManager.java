package com.ixtato.paike.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the open screens that registered themselves.
 */
public class ActivityManager {

	private static ActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Finishes the top screen and removes it.
	 */
	public void popActivity() {
		if (!activityStack.isEmpty()) {
			popActivity(activityStack.lastElement());
		}
	}

	/**
	 * Finishes the screen and removes it.
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * Removes the screen without finishing it (it finishes itself).
	 */
	public void removeCurrentAC(Activity activity) {
		activityStack.remove(activity);
	}
}
