/*
 * Login screen: account and password go to LoginRetrofit, after which LoginUtils fetches the
 * access token and user info; QQ and Weibo go through WebActivity and WeChat through an SDK auth
 * request. Login state is shared through static Common fields, and saveLogin copies them into
 * PreferencesService. onResume closes the screen whenever Common.isLogin is true, which covers
 * logins finished on other screens. After a password login, follows stored locally as
 * ActivityEntity rows are sent to the server.
 */
package com.ixtato.paike.activity;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.LoginUtils;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.AttentionRetrofit;
import com.ixtato.paike.volley.LoginRetrofit;
import com.ixtato.paike.volley.MyInfoRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 登录：账号密码登录，QQ、微信、微博登录，注册和找回密码入口
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	// Same app id as wxapi/WXEntryActivity, which takes the WeChat answer
	private static final String APPID = "YOUR_WX_APPID";
	private EditText login_et_user;
	private EditText login_et_pw;
	private LoginRetrofit loginRetrofit;
	private PreferencesService pre;
	// "isEditVideo": go back to the upload screen instead of the home screen
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Common.init();
		Common.acStack.add(this);
		// Only the exact value "isEditVideo" changes the behaviour; null or any other value leads
		// to the home screen.
		flag = getIntent().getStringExtra("flag");
		pre = new PreferencesService(this);
		loginRetrofit = LoginRetrofit.getInstance();
		login_et_user = (EditText) findViewById(R.id.login_et_user);
		login_et_pw = (EditText) findViewById(R.id.login_et_pw);
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_bt_login).setOnClickListener(this);
		findViewById(R.id.login_tv_register).setOnClickListener(this);
		findViewById(R.id.login_tv_foundpw).setOnClickListener(this);
		findViewById(R.id.login_tv_qq).setOnClickListener(this);
		findViewById(R.id.login_tv_wx).setOnClickListener(this);
		findViewById(R.id.login_tv_sina).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from a QQ, Weibo (WebActivity) or WeChat (WXEntryActivity) login
		if (Common.isLogin) {
			saveLogin();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_bt_login:
			login();
			break;
		case R.id.login_tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_tv_foundpw:
			startActivity(new Intent(this, FoundPwActivity.class));
			break;
		case R.id.login_tv_qq:
			startActivity(new Intent(this, WebActivity.class).putExtra("value", "QQ"));
			break;
		case R.id.login_tv_sina:
			startActivity(new Intent(this, WebActivity.class).putExtra("value", "Sina"));
			break;
		case R.id.login_tv_wx:
			IWXAPI api = WXAPIFactory.createWXAPI(this, APPID, false);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// sendReq returning false is read as the WeChat app being absent, and only a toast is
			// shown.
			if (!api.sendReq(req)) {
				Toast.makeText(this, "该手机未安装微信", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void login() {
		String username = login_et_user.getText().toString().trim();
		String password = login_et_pw.getText().toString().trim();
		// Both fields are trimmed first, so input of only spaces counts as empty.
		if (username.equals("")) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			// LoginRetrofit sets it again from the login cookie
			Common.verifycode = null;
			// The response body is never read: success is judged only by whether the call set
			// Common.verifycode again after it was cleared.
			loginRetrofit.CNTV_Login(username, password, "1", "paike", "http://reg.example",
					new NetInterface.NetStringListener() {
						@Override
						public void onResponse(String response) {
							if (Common.verifycode == null) {
								Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
								return;
							}
							// The wrapper catches LoginUtils's startActivity, so saving and the
							// follows upload happen before navigation; with flag "isEditVideo" the
							// Intent is dropped and finish returns to the previous screen.
							new LoginUtils(new ContextWrapper(LoginActivity.this) {
								// LoginUtils opens MainActivity once the login is complete
								@Override
								public void startActivity(Intent intent) {
									saveLogin();
									add_all_attention();
									if (!"isEditVideo".equals(flag)) {
										LoginActivity.this.startActivity(intent);
									}
									finish();
								}
							}, AccessTokenRetrofit.getInstance(), MyInfoRetrofit.getInstance()).mGetAccessToken();
						}

						@Override
						public void onErrorResponse() {
							// A failed request only shows a toast; the screen stays open for
							// another try.
							Toast.makeText(LoginActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Keeps what LoadingActivity restores on the next start
	 */
	private void saveLogin() {
		pre.save_user_info("userName", Common.username);
		pre.save_user_info("userHead", Common.userHead);
		pre.save_user_info("userId", Common.USER_ID);
		pre.save_user_info("verifycode", Common.verifycode);
		pre.save_user_info("accessToken", Common.ACCESS_TOKEN);
		// loginTime is stored in milliseconds since the epoch alongside the user fields.
		pre.save_user_info("loginTime", System.currentTimeMillis());
		// Marks the user as not logged out, so the saved fields count as a live session.
		pre.save_isLogout(false);
	}

	/**
	 * Sends the follows made as a guest, as WebActivity and WXEntryActivity do
	 */
	private void add_all_attention() {
		// Every stored ActivityEntity is sent; nothing here deletes the rows afterwards, and both
		// callbacks are empty, so the result is ignored.
		List<ActivityEntity> activityEntityList = DataSupport.findAll(ActivityEntity.class);
		if (activityEntityList.size() > 0) {
			String[] ids = new String[activityEntityList.size()];
			for (int i = 0; i < activityEntityList.size(); i++) {
				// Each iid becomes a string id in the same order as the stored rows.
				ids[i] = String.valueOf(activityEntityList.get(i).getIid());
			}
			AttentionRetrofit.getInstance().add_all_attention(ids, "form", "2815", Common.USER_ID, Common.verifycode,
					new NetInterface.NetStringListener() {
						@Override
						public void onResponse(String response) {

						}

						@Override
						public void onErrorResponse() {

						}
					});
		}
	}
}
