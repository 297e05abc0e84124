// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): a response from WeChat, written from the app's
// calls.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	/**
	 * The type of the request answered; 1 is a sign-in (SendAuth).
	 */
	public abstract int getType();
}
