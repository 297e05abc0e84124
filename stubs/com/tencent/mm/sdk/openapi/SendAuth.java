// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): sign-in request and response, written from the
// app's calls.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
	static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		// The code the app trades for the user's sign-in
		public String token;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
