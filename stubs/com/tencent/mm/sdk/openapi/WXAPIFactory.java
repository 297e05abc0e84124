// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): makes the API handle, written from the app's
// calls. There is no WeChat app to talk to: sendReq sends nothing and returns whether WeChat's package is
// installed. handleIntent reads the reply WeChat would send from the intent's extras "wxapi_type" (int),
// "wxapi_errCode" (int) and "wxapi_token" (String, for a sign-in).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public final class WXAPIFactory {
	private static final String TAG = "WXAPI";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String EXTRA_TYPE = "wxapi_type";
	private static final String EXTRA_ERR_CODE = "wxapi_errCode";
	private static final String EXTRA_TOKEN = "wxapi_token";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * True when WeChat's package is installed: WeChat would then answer through the app's
		 * wxapi.WXEntryActivity.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			boolean installed = req != null && isWXAppInstalled();
			Log.i(TAG, "sendReq type " + (req != null ? req.getType() : -1) + " for " + appId
					+ (installed ? ": sent" : ": no WeChat app"));
			return installed;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp;
			if (type == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.token = intent.getStringExtra(EXTRA_TOKEN);
				resp = auth;
			} else {
				resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}
	}
}
