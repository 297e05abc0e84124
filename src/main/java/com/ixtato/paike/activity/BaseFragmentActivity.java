/*
 * Base activity that locks the screen to portrait, registers itself with the shared
 * ActivityManager stack and finishes on the back key. checkNetWorkShowLog shows a dialog when
 * there is no connection. Its buttons open Wi-Fi or operator settings, or pop this activity from
 * the stack. onCreateDialog builds progress or message dialogs chosen by an integer id. The
 * context field is only set in onCreate, so the dialog code works only after that has run.
 */
package com.ixtato.paike.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.util.ActivityManager;
import com.ixtato.paike.util.Network;

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Set to this in onCreate and used by checkNetWorkShowLog to build its dialog, so it is null
	 * before onCreate.
	 */
	public Context context;
	public ActivityManager activityManager;
	/**
	 * Request code passed to the settings activity. It is rewritten after each launch: 2 after the
	 * Wi-Fi screen, 1 after the operator screen.
	 */
	public int sendType = 2;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		activityManager = ActivityManager.getScreenManager();
		activityManager.pushActivity(this);
		context = this;
	}

	/**
	 * Does the same setup as onCreate. The framework never calls this overload, so a subclass has
	 * to call it itself from its own onCreate.
	 */
	public void onCreate(Bundle savedInstanceState, boolean isCheckNetwork) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		activityManager = ActivityManager.getScreenManager();
		activityManager.pushActivity(this);
		context = this;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按back键返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is reported as handled, by finishing; other keys reach default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes this activity from the ActivityManager stack and requests garbage collection. It
	 * does not call finish, so any closing of the screen depends on the stack manager.
	 */
	public void destroyActivity() {
		activityManager.popActivity(this);
		System.gc();
	}

	/**
	 * 网络检测
	 */
	public boolean checkNetWorkShowLog(final int type) {
		// When offline, a dialog is shown and false is returned immediately without waiting for
		// the user. When online it returns true and shows nothing.
		if (!Network.checkNetWork(context)) {
			AlertDialog.Builder b = new AlertDialog.Builder(context)
					.setTitle(R.string.network_show_title)
					.setMessage(R.string.network_show_msg);
			b.setPositiveButton(R.string.network_show_setting,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// A type of 1 opens Wi-Fi settings. Any other value targets the phone
							// app's operator settings by explicit component.
							if (type == 1) {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_WIFI_SETTINGS);
								// The current sendType is used as the request code, and then
								// sendType is set to 2. For example, a first call with sendType 2
								// launches with request code 2.
								startActivityForResult(intent, sendType); // 设置wifi设置
								sendType = 2;
							} else {
								Intent intent = new Intent(
										"android.settings.NETWORK_OPERATOR_SETTINGS");
								ComponentName cName = new ComponentName("com.android.phone",
										"com.android.phone.Settings");
								intent.setComponent(cName);
								// If the operator settings activity is absent, the exception is
								// swallowed: nothing opens and sendType keeps its value.
								try {
									startActivityForResult(intent, sendType);// 设置移动网络设置
									sendType = 1;
								} catch (ActivityNotFoundException e) {
								}
							}

						}
					}).setNeutralButton(R.string.network_show_exit,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							destroyActivity();
						}
					}).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Zero means no message. It stays zero for ids 1, 2 and 7.
		int show_title = 0;
		// The progress layout is inflated for every accepted id, but only ids 1 and 2 use it.
		LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View dv = li.inflate(R.layout.dialog_progress, null);
		// 根据传入的id值来决定显示哪个Dialog
		switch (id) {
		case 1:
			TextView text = (TextView) dv.findViewById(R.id.loading);
			text.setText(R.string.progress_loading);
			break;
		case 2:
			TextView text2 = (TextView) dv.findViewById(R.id.loading);
			text2.setText(R.string.progress_login);
			break;
		case 3:
			show_title = R.string.dialog_title_getDataFail;
			break;
		case 4:
			show_title = R.string.dialog_title_newwork_request_timeout;
			break;
		case 5:
			show_title = R.string.dialog_title_newData;
			break;
		case 6:
			show_title = R.string.dialog_title_getUserInfoDataFail;
			break;
		case 7:
			break;
		// Ids outside 1 to 7 return null, so no dialog is created.
		default:
			return dialog;
		}

		// Ids 1 and 2 get the inflated progress view with their loading text; ids 3 to 7 get a
		// message dialog with a confirm button (7 has no message). Other ids returned null above.
		switch (id) {
		// 自定义的对话框，这里自定义的是进度条
		case 1:
		case 2:
			dialog = new AlertDialog.Builder(this).setView(dv).create();
			break;

		default:
			dialog = new AlertDialog.Builder(this)
					.setMessage(show_title == 0 ? null : getText(show_title))
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		}
		return dialog;
	}
}
