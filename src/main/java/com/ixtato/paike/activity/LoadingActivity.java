/*
 * Splash screen. It restores a saved login into Common when the login is at most about seven days
 * old and the user has not logged out. It then deletes upload error records older than five days.
 * When online, it requests splash-picture data, and the handler then chains to an update check.
 * After the update-check reply, it waits one second and opens StretchPictureActivity if the cached
 * image file exists and Common.pictrue is set. Otherwise it starts a background image download and
 * opens MainActivity. When offline, it opens MainActivity after one second. All keys are swallowed
 * while it runs.
 */
package com.ixtato.paike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.UploadErrorInfo;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.FileService;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.BitmapUtil;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.PreferencesService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 启动页
 * 
 */
public class LoadingActivity extends Activity {
	private SharedPreferences sp;
	private String currentId;
	private SharedPreferences.Editor editor;
	private boolean isEmpty = true;
	private int height;
	private int width;
	private PreferencesService pre;
	Context mContext;
	private Button bt_ignore;
	private Button bt_set;
	FileService service = new FileService(this);
	HttpApi http = new HttpApi();

	/**
	 * Message codes handled by the handler below to move from the splash-picture request to the
	 * update check and then to the next screen.
	 */
	public static final int STRETCH_PICTURE_OK = 111; // 获取开屏画面网络数据成功
	public static final int STRETCH_PICTURE_ERROR = 222; // 获取开屏画面网络数据失败
	public static final int CHECK_UPDATE_OK = 333; // 检查更新网络请求成功
	public static final int CHECK_UPDATE_ERROR = 444; // 检查更新网络请求失败

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// ----------------------获取开屏画面网络数据
			case STRETCH_PICTURE_OK:
				// Success and failure are handled the same way, so a failed splash-picture request
				// never blocks the update check.
				CheckUpdate();
				break;
			case STRETCH_PICTURE_ERROR:
				CheckUpdate();
				break;
			// ----------------------检查更新
			case CHECK_UPDATE_OK:
				// Navigation waits 1000 ms after the update-check reply.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						File f = new File("/sdcard/hypers/" + "activityGraph.png");
						if (f.exists() && Common.pictrue != null) {
							Intent in = new Intent(LoadingActivity.this,
									StretchPictureActivity.class);
							in.putExtra("ivUrl", Uri.fromFile(f).toString());
							// Reads upgrade_type from Common.checkUpdate, so its body must be
							// present when the success message arrives.
							in.putExtra("type", Common.checkUpdate.getBody()
									.getUpgrade_type());
							startActivity(in);
							finish();
						} else {
							// The download runs on its own thread, and navigation happens at once
							// without waiting for it to finish.
							new Thread() {
								public void run() {
									super.run();
									/**
									 * 预先下载开屏画面图片
									 */
									if (Common.pictrue != null) {
										if (Common.pictrue.getBody() != null) {
											BitmapUtil.GetBitmap(Common.pictrue.getBody()
													.getImage(), 100);
										}
									}
								};
							}.start();
							Intent in = new Intent(LoadingActivity.this,
									MainActivity.class);
							in.putExtra("type", Common.checkUpdate.getBody()
									.getUpgrade_type());
							startActivity(in);
							finish();
						}
					}
				}, 1000);

				break;
			// Same routing as the success case, but no "type" extra is passed because there is no
			// update-check body to read.
			case CHECK_UPDATE_ERROR:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						File f = new File("/sdcard/hypers/" + "activityGraph.png");
						if (f.exists() && Common.pictrue != null) {
							Intent in = new Intent(LoadingActivity.this,
									StretchPictureActivity.class);
							in.putExtra("ivUrl", Uri.fromFile(f).toString());
							startActivity(in);
							finish();
						} else {
							new Thread() {
								public void run() {
									super.run();
									/**
									 * 预先下载开屏画面图片
									 */
									if (Common.pictrue != null) {
										if (Common.pictrue.getBody() != null) {
											BitmapUtil.GetBitmap(Common.pictrue.getBody()
													.getImage(), 100);
										}
									}
								};
							}.start();
							Intent in = new Intent(LoadingActivity.this,
									MainActivity.class);
							startActivity(in);
							finish();
						}
					}
				}, 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		sp = getSharedPreferences("currentId", Activity.MODE_PRIVATE);
		currentId = sp.getString("currentId", "0");
		editor = sp.edit();
		// The "start" flag is stored as false and committed synchronously before anything else
		// reads preferences.
		editor.putBoolean("start", false);
		editor.commit();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		height = displayMetrics.heightPixels;
		width = displayMetrics.widthPixels;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		pre = new PreferencesService(LoadingActivity.this);
		String userName = pre.get_user_info("userName");
		String userHead = pre.get_user_info("userHead");
		String userId = pre.get_user_info("userId");
		String verifycode = pre.get_user_info("verifycode");
		String accessToken = pre.get_user_info("accessToken");
		long loginTime = pre.get_user_info_("loginTime");
		long currentTime = System.currentTimeMillis();
		long timeSpan = Math.abs(currentTime - loginTime);
		// timeSpan and the int product are whole numbers, so the division truncates to whole days
		// before widening to double, and Math.round changes nothing. For example, 7.9 days becomes
		// 7 and still passes the check.
		double time_span = timeSpan / (1000 * 3600 * 24);
		// A loginTime of 0 is treated as no saved login. Math.abs means a login time in the future
		// is judged by its distance too.
		if (loginTime != 0 && Math.round(time_span) <= 7 && !pre.get_isLogout()) {
			// The session is restored only when all five stored values are non-null. Otherwise
			// Common keeps its defaults.
			if (userName != null && userHead != null && userId != null && verifycode != null
					&& accessToken != null) {
				Common.username = userName;
				Common.userHead = userHead;
				Common.USER_ID = userId;
				Common.verifycode = verifycode;
				Common.ACCESS_TOKEN = accessToken;
				Common.isLogin = true;

				// The cookie has the form userSeqId=<id>;verifycode=<code>.
				Common.LOGIN_COOKIE = "userSeqId=" + Common.USER_ID + ";verifycode="
						+ Common.verifycode;
			}

		}
		List<UploadErrorInfo> info = service.findAllError();
		for (UploadErrorInfo in : info) {
			// The stored error time is parsed as epoch milliseconds. A non-numeric value throws
			// NumberFormatException and stops onCreate.
			long loginTime_error = Long.parseLong(in.getUploadErrorTime());
			long timeSpan_error = Math.abs(currentTime - loginTime_error);
			double time_span_error = timeSpan_error / (1000 * 3600 * 24);
			// Uses the same whole-day truncation as above. For example, 6.2 days gives 6, which is
			// deleted, while 5.9 days gives 5, which is kept.
			if (Math.round(time_span_error) > 5) {
				service.deleteError(in.getUuid());
			}
		}
		if (Network.checkNetWork(LoadingActivity.this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("config", "46282"));
			params.add(new BasicNameValuePair("column", "2815"));
			// The handler is passed so the reply can continue the chain in handleMessage.
			http.StretchPicture(LoadingActivity.this, params, handler);
		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent in = new Intent(LoadingActivity.this, MainActivity.class);
					startActivity(in);
					finish();
				}
			}, 1000);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Consumes every key, including back, so the splash cannot be left by hand.
		return true;
	}

	/**
	 * 检查版本更新
	 */
	public void CheckUpdate() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("config", "46287"));
		params.add(new BasicNameValuePair("column", "1"));
		// The reply arrives at the same handler, which then decides the next screen.
		http.CheckUpdate(LoadingActivity.this, params, handler, false);
	}
}
