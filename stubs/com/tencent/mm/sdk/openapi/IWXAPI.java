// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the API handle, written from the app's calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/**
	 * Sends a request to the WeChat app; false when it cannot be sent.
	 */
	boolean sendReq(BaseReq req);

	/**
	 * Hands the response carried by an intent from WeChat to the handler; false when the intent carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
