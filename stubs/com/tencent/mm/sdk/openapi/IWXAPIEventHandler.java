// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): receiver of WeChat's calls, written from the app's
// calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
