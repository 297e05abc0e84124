// Stand-in for the ShareSDK sharing library (cn.sharesdk): one sharing platform, written from the app's calls.
// There is no platform client to hand the content to: a share is logged and reported complete.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	/**
	 * The platform's name, equal to its class's simple name.
	 */
	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Shares the given content (title, text, url, imageUrl, imagePath ...).
	 */
	public void share(HashMap<String, Object> params) {
		Log.i("ShareSDK", "share to " + getName() + ": " + params);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params));
		}
	}
}
