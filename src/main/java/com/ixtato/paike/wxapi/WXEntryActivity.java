/*
 * Receives the WeChat SDK callback after a login authorization and turns a successful reply into
 * an app login through a chain of asynchronous calls. The returned code is exchanged for a bind
 * URL, that URL is called, then an access token and user id are fetched, then the user's nickname
 * and avatar. Each step starts only from the previous step's success callback. Results go into the
 * shared Common object, the LitePal row with id 1 and preferences. Cancel, denial and other reply
 * types close the activity, while failures show a toast or a login-failed dialog.
 */
package com.ixtato.paike.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.GetOanthUrlEntity;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.entity.OauthBindEntity;
import com.ixtato.paike.entity.UpLoadEntiy;
import com.ixtato.paike.entity.UserInfo;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.DialogUtil;
import com.ixtato.paike.util.LoginUtils;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.AttentionRetrofit;
import com.ixtato.paike.volley.MyInfoRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.OauthBindRetrofit;
import com.ixtato.paike.volley.WeiXinUrlRetrofit;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 微信登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Used both when creating the SDK API and in the code-exchange request.
	 */
	private static String APPID = "YOUR_WX_APPID";
	private WeiXinUrlRetrofit mWeiXinUrlRetrofit;
	private AccessTokenRetrofit mAccessTokenRetrofit;
	private OauthBindRetrofit mOauthBindRetrofit;
	private AttentionRetrofit attentionRetrofit;
	private MyInfoRetrofit myInfoRetrofit;
	private PreferencesService pre;
	/**
	 * Holds the parsed token reply and is then replaced by the row saved as id 1; Get_User_info
	 * later updates and saves this same object, so it relies on mGetAccessToken having run.
	 */
	private LoginResponse res;
	private LoginUtils loginUtils;
	/**
	 * Shared by the token step and the user-info step; the second step adds to the same map, so
	 * its update rewrites the token columns as well.
	 */
	private ContentValues values;

	private PopupWindow loading_view;
	// 用于url转码的from_url
	private String fromUrl = NUMUtil
			.toURLEncoded("http://reg.example");
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Common.init();
		// Adding itself to the shared activity stack lets the handler below finish it along with
		// the other stacked activities.
		Common.acStack.add(this);
		mWeiXinUrlRetrofit = WeiXinUrlRetrofit.getInstance();
		mOauthBindRetrofit = OauthBindRetrofit.getInstance();
		mAccessTokenRetrofit = AccessTokenRetrofit.getInstance();
		attentionRetrofit = AttentionRetrofit.getInstance();
		myInfoRetrofit = MyInfoRetrofit.getInstance();
		pre = new PreferencesService(this);
		api = WXAPIFactory.createWXAPI(this, APPID, false);
		// handleIntent parses the launching intent and calls back onReq or onResp on this
		// activity.
		api.handleIntent(getIntent(), this);

		initview();
	}

	private void initview() {
		view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wx_loading, null);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp != null){
			Common.init().resp = resp;
		}
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 1: SendAuth 登录授权的回调
			if(resp.getType() == 1){

				Common.init().resp = resp;
				// The code from SendAuth.Resp is sent with the app id and the encoded source URL
				// to get the bind URL.
				weixinCode = ((SendAuth.Resp)resp).token;
				mWeiXinUrlRetrofit.getWXUrl(weixinCode, APPID, fromUrl,
						new NetInterface.NetStringListener() {

							@Override
							public void onResponse(String response) {
								Gson gson = new Gson();

								GetOanthUrlEntity getOanthUrlEntity = gson
										.fromJson(response,GetOanthUrlEntity.class);
								// A null parse result, for example from an empty body, stops the
								// chain without finishing the activity.
								if (getOanthUrlEntity != null) {
									Common.init().OAUTH_BIND_URL = getOanthUrlEntity
											.getUrl();
									mOauthBind(Common.init().OAUTH_BIND_URL);
								}

							}

							@Override
							public void onErrorResponse() {
								Toast.makeText(WXEntryActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
								finish();
							}
						});
			}else{
				finish();
			}
			break;
		// Cancel, denial and every other code close the activity without a message.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current; the new reply is dispatched to onResp and the
		// activity then finishes.
		setIntent(intent);
		api.handleIntent(intent, this);
		this.finish();
	}

	private void mOauthBind(String url) {
		mOauthBindRetrofit.oauthBind(url, new NetInterface.NetStringListener() {
			@Override
			public void onResponse(String response) {
				if(response!=null) {
					Gson gson = new Gson();
					OauthBindEntity mOauthBindEntity = gson.fromJson(response,OauthBindEntity.class);
					if (mOauthBindEntity != null) {
						// OAuth绑定的errcode：0为成功
						if ("0".equals(mOauthBindEntity.getErrorCode())) {
							mGetAccessToken();
						} else {
							// A non-zero code shows a toast but leaves the activity open.
							Toast.makeText(WXEntryActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
						}
					}
				}else{
					Toast.makeText(WXEntryActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onErrorResponse() {
				Toast.makeText(WXEntryActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	// 获取access_token并保存登录信息
	public void mGetAccessToken() {
		// Token request with a fixed client id of 100 and JSON display; the redirect_uri is
		// already percent-encoded.
		String url = Common.VIDEO_API_URL + "oauth2/authorize"
				+ "?display=json" + "&client_id=" + 100
				+ "&response_type=token" + "&redirect_uri="
				+ "http%3A%2F%2Fstatic.example%2Fflash%2Foauth2%2Fconnector.html";
		mAccessTokenRetrofit.getAccessToken(url,new NetInterface.NetStringListener() {
			@Override
			public void onResponse(String response) {
				res = new Gson().fromJson(response,
						LoginResponse.class);
				// The token and user id go into Common first, and res is rebuilt from Common, so
				// the saved row holds only these fields, the login flag and the current
				// verifycode.
				Common.init().ACCESS_TOKEN = res.getAccess_token();
				Common.init().USER_ID = res.getUser_id();
				res = new LoginResponse();
				values = new ContentValues();
				res.setId(1);
				res.setLogin(true);
				res.setAccess_token(Common.init().ACCESS_TOKEN);
				res.setUser_id(Common.init().USER_ID);
				res.setVerifycode(Common.init().verifycode);
				res.save();
				// The same values are also written with updateAll to the row whose id is 1.
				values.put("access_token", Common.init().ACCESS_TOKEN);
				values.put("user_id",Common.init().USER_ID);
				values.put("verifycode",Common.init().verifycode);
				DataSupport.updateAll(LoginResponse.class,values,"id = 1");

				Common.LOGIN_COOKIE = "userSeqId="
						+ Common.init().USER_ID + ";verifycode="
						+ Common.init().verifycode;
				Get_User_info();
			}
			@Override
			public void onErrorResponse() {
				showDialog();
			}
		});
	}

	String weixinCode = "";
	private List<ActivityEntity> activityEntityList;
	public static final int GET_ACCESSTOKEN_FINISH = 1;

	/**
	 * On GET_ACCESSTOKEN_FINISH it shows a toast and finishes every activity in the shared stack.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ACCESSTOKEN_FINISH:
				Toast.makeText(WXEntryActivity.this, "登录成功",
						Toast.LENGTH_SHORT).show();
				Common.init();
				if(Common.init().acStack.size()>0){
					for(int i = 0;i<Common.init().acStack.size();i++){
						Common.init().acStack.get(i).finish();
					}
				}
				break;
			}
		}
	};
	/**
	 * 
	 * @description 获取用户的基本信息
	 */
	public void Get_User_info() {
		myInfoRetrofit.Get_User_info("paike",Common.init().USER_ID, "user.getNickNameAndFace", new NetInterface.NetStringListener() {
			@Override
			public void onResponse(String response) {
				UserInfo info = new Gson().fromJson(response,
						UserInfo.class);
				// A code of "0" means success; any other code shows the failure dialog.
				if(info.getCode().equals("0")){
					if (dialog != null&&dialog.isShowing()) {
						dialog.dismiss();
					}
					Common.init().username = info.getContent().getNickname();
					// Removes each slash-and-quote pair from the avatar URL before it is stored.
					String userHead = info.getContent().getUserface()
							.replaceAll("/\"", "");
					Common.init().userHead = userHead;
					res.setUsername(info.getContent().getNickname());
					res.setUserImg(userHead);
					res.save();
					values.put("username",info.getContent().getNickname());
					values.put("userImg",userHead);
					values.put("isLogin",true);
					DataSupport.updateAll(LoginResponse.class,values,"id = 1");
					Common.init().isLogin = true;
					pre = new PreferencesService(WXEntryActivity.this);
					pre.save_isLogin(true);

					// Local ActivityEntity rows are sent by iid in one follow-up request whose
					// reply is ignored.
					activityEntityList = DataSupport.findAll(ActivityEntity.class);
					if(activityEntityList.size() > 0){
						//代表已經創建了iid的數據
						String[] ids = new String[activityEntityList.size()];
						for(int i = 0;i<activityEntityList.size();i++){
							ids[i] = String.valueOf(activityEntityList.get(i).getIid());
						}
						add_all_attention(ids);
					}
					// If local upload records exist for this user, the upload flag is set in
					// preferences.
					if(Common.USER_ID != null){
						List<UpLoadEntiy> upLoadList = DataSupport.where("userId = ?",Common.USER_ID).find(UpLoadEntiy.class);
						if(upLoadList.size() > 0){
							pre.setUpload(true);
						}
					}

					Toast.makeText(WXEntryActivity.this, "登录成功",
							Toast.LENGTH_SHORT).show();
					WXEntryActivity.this.finish();
				}else{
					showDialog();
				}
			}

			@Override
			public void onErrorResponse() {
				showDialog();
			}
		});
	}

	private void add_all_attention(String[] ids) {
		// Both callbacks are empty, so success and failure look the same to the user.
		attentionRetrofit.add_all_attention(ids, "form", "2815", Common.init().USER_ID, Common.init().verifycode, new NetInterface.NetStringListener() {
			@Override
			public void onResponse(String response) {

			}

			@Override
			public void onErrorResponse() {

			}
		});
	}

	private ProgressDialog dialog = null;

	/**
	 * Closes any open progress dialog and shows the login-failed dialog through DialogUtil; the
	 * activity stays open.
	 */
	private void showDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		DialogUtil.createDialog(this, null,
				11, "登录失败，请重新登录！");
	}
}
