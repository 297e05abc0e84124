/*
 * Performs a two-step login against the video API. mGetAccessToken requests a token, copies the
 * token and user id into static fields of Common, and stores them with Common.verifycode in the
 * LitePal LoginResponse row with id 1. It then builds the login cookie and calls Get_User_info.
 * That call fetches the nickname and avatar, adds them to the same row, sets the login state in
 * Common and preferences, and opens MainActivity. Get_User_info relies on res and values set by
 * the token callback, so it must run after that callback.
 */
package com.ixtato.paike.util;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.entity.UserInfo;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.MyInfoRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.google.gson.Gson;

import org.litepal.crud.DataSupport;

public class LoginUtils {
	private Context mContext;
	private AccessTokenRetrofit mAccessTokenRetrofit;
	private MyInfoRetrofit myInfoRetrofit;
	private ProgressDialog dialog = null;
	/**
	 * Row object built in the token callback and saved again by Get_User_info; null before a token
	 * response arrives.
	 */
	private LoginResponse res;
	/**
	 * Column values for the id 1 update. Get_User_info adds to this same set, so its update writes
	 * the token columns again.
	 */
	private ContentValues values;
	private PreferencesService pre;
	public LoginUtils(Context mContext) {
		this.mContext = mContext;
		mAccessTokenRetrofit = AccessTokenRetrofit.getInstance();
		myInfoRetrofit = MyInfoRetrofit.getInstance();
	}
	/**
	 * Uses the given clients instead of the shared getInstance ones.
	 */
	public LoginUtils(Context mContext,AccessTokenRetrofit mAccessTokenRetrofit,MyInfoRetrofit myInfoRetrofit) {
		this.mContext = mContext;
		this.mAccessTokenRetrofit = mAccessTokenRetrofit;
		this.myInfoRetrofit = myInfoRetrofit;
	}

	public void mGetAccessToken() {
		String url = Common.VIDEO_API_URL + "oauth2/authorize?display=json&client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=http%3A%2F%2Fstatic.videoportal.example%2Fflash%2Foauth2%2Fconnector.html";
		mAccessTokenRetrofit.getAccessToken(url, new NetInterface.NetStringListener() {
			@Override
			public void onResponse(String response) {
				res = new Gson().fromJson(response, LoginResponse.class);
				Common.ACCESS_TOKEN = res.getAccess_token();
				Common.USER_ID=res.getUser_id();

				// A new object is built, so only the id, token, user id and verifycode are set
				// before save; updateAll then writes the same columns to the row with id 1.
				res = new LoginResponse();
				values = new ContentValues();
				res.setId(1);
				res.setAccess_token(Common.ACCESS_TOKEN);
				res.setUser_id(Common.USER_ID);
				res.setVerifycode(Common.verifycode);
				res.save();
				values.put("access_token", Common.ACCESS_TOKEN);
				values.put("user_id", Common.USER_ID);
				values.put("verifycode", Common.verifycode);
				DataSupport.updateAll(LoginResponse.class, values, "id = 1");
				
				// For user id 42 and verifycode abc this gives userSeqId=42;verifycode=abc.
				Common.LOGIN_COOKIE = "userSeqId=" + Common.USER_ID + ";"
						+ "verifycode=" + Common.verifycode;
				// Chained here so the profile request starts only after Common.USER_ID holds the
				// new id.
				Get_User_info();

			}

			@Override
			public void onErrorResponse() {
				showDialog();
			}
		});
	}

	public void Get_User_info() {
		myInfoRetrofit.Get_User_info("paike", Common.USER_ID,
				"user.getNickNameAndFace", new NetInterface.NetStringListener() {
					@Override
					public void onResponse(String response) {
						UserInfo userInfo = new Gson().fromJson(response,
								UserInfo.class);
						// Only code "0" counts as success; any other code shows the failure
						// dialog.
						if (userInfo.getCode().equals("0")) 
						{
							if(dialog!=null&&dialog.isShowing())
								dialog.dismiss();
							String nickname = userInfo.getContent()
									.getNickname();
							String userface = userInfo.getContent()
									.getUserface();
							// The regex removes each slash directly followed by a double quote;
							// for example a/"b becomes ab.
							String headImg = userface.replaceAll("/\"", "");
							Common.username = nickname;
							Common.userHead = headImg;
							res.setUsername(userInfo.getContent()
									.getNickname());
							res.setUserImg(headImg);
							res.save();
							values.put("username", userInfo.getContent()
									.getNickname());
							values.put("userImg", headImg);
							values.put("isLogin", true);
							DataSupport.updateAll(LoginResponse.class, values,
									"id = 1");
							Common.isLogin = true;
							pre=new PreferencesService(mContext);
							pre.save_isLogin(true);
							Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT)
									.show();
							mContext.startActivity(new Intent(
									mContext, MainActivity.class).putExtra("isLogin",
									"isLogin"));
							
							
						} else {
							showDialog();
						}
					}

					@Override
					public void onErrorResponse() {
						showDialog();
					}
				});
	}
	/**
	 * Dismisses the progress dialog if it is showing, then passes 11 and a login-failed message to
	 * DialogUtil. Used for network errors and for non-"0" codes alike.
	 */
	private void showDialog() {
		if(dialog!=null&&dialog.isShowing())
		{
			dialog.dismiss();
		}
		DialogUtil.createDialog(mContext,null, 11, "登录失败，请重新登录！");
	}

}
