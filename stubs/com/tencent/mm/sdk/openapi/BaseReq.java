// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): a request to WeChat, written from the app's calls.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/**
	 * The request type, the same number its response reports.
	 */
	public abstract int getType();
}
