package com.ixtato.paike.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Collects the content of one share and sends it to the platform set by setPlatform.
 */
public class OnekeyShare {
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private String platform;
	private boolean disableSSO;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Signs in through the web page instead of the platform's app.
	 */
	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void show(Context context) {
		Platform plat = ShareSDK.getPlatform(platform);
		if (plat == null) {
			Log.w("OnekeyShare", "unknown platform " + platform);
			return;
		}
		params.put("disableSSO", disableSSO);
		plat.share(params);
	}
}
