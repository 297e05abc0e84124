/*
 * Builds the app's prompts on one shared static AlertDialog. Each create* method dismisses a
 * dialog that is still showing, makes a new non-cancelable one, shows it and puts the dialog_view
 * layout (two buttons and a text line) into its window. The button handlers send a message to the
 * caller's Handler, place a call or open system settings, then close the dialog. Because the
 * dialog and its views are static, the latest call owns them. createLoadingDialog is separate and
 * returns its own ProgressDialog with an animated view.
 */
package com.ixtato.paike.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtato.paike.R;

public class DialogUtil {
	/**
	 * Listeners read this field when clicked, so a button closes whichever dialog was created
	 * last.
	 */
	private static AlertDialog dialog;
	private static Button bt_cancle, bt_commit;
	private static TextView tishi_tv;

	// 网络错误提示
	public static void createDialog(Context context,
			final Handler handler, final int flag, String msg) {
		// A null context returns without showing anything.
		if (context == null) {
			return;

		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();

			}
			// The dialog is shown before its window content is replaced, so the layout AlertDialog
			// installs on show does not cover dialog_view.
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);
			if (context == null) {

			} else {
				dialog.show();
				LayoutInflater factory = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = factory.inflate(R.layout.dialog_view, null);
				dialog.getWindow().setContentView(view);
				bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
				bt_commit = (Button) view.findViewById(R.id.bt_commit);
				// Only flags 11, 12, 13 and 16 relabel the commit button; any other flag keeps the
				// layout's text.
				if (flag == 11) {
					bt_commit.setText("确  定");
				}
				if (flag == 13) {
					bt_commit.setText("重  连");
				}
				if (flag == 12) {
					bt_commit.setText("重  连");
				}
				if (flag == 16) {
					bt_commit.setText("重  连");
				}
				tishi_tv = (TextView) view.findViewById(R.id.tishi_tv);
				tishi_tv.setText(msg);
				bt_cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				bt_commit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends an empty message whose what equals the flag, but only for 11, 12,
						// 13 or 16 with a non-null handler; every other flag, 1314 included, just
						// closes the dialog.
						if (handler != null && flag != 1314) {
							if (flag == 11) {
								handler.sendEmptyMessage(11);

							} else if (flag == 13) {
								handler.sendEmptyMessage(13);
							} else if (flag == 12) {
								handler.sendEmptyMessage(12);

							} else if (flag == 16) {
								handler.sendEmptyMessage(16);

							}

						}

						dialog.dismiss();
					}
				});
			}
		}
	}

	// 通知拨打电话
	public static void createTelDialog(final Context context, Handler handler,
			final String tel, String msg2) {
		if (context == null) {
			return;
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();

			}
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);
			dialog.show();
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = factory.inflate(R.layout.dialog_view, null);
			dialog.getWindow().setContentView(view);
			bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
			bt_commit = (Button) view.findViewById(R.id.bt_commit);
			bt_commit.setText("拨  打");
			tishi_tv = (TextView) view.findViewById(R.id.tishi_tv);
			tishi_tv.setText(msg2);
			bt_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			bt_commit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent phoneIntent = new Intent();
					// ACTION_CALL dials at once and needs the CALL_PHONE permission; the number is
					// appended after "tel:" as given.
					phoneIntent.setAction(Intent.ACTION_CALL);
					phoneIntent.setData(Uri.parse("tel:" + tel));
					context.startActivity(phoneIntent);
					dialog.cancel();

				}
			});
		}
	}

	// 上传提示
	public static void createUploadDialog(final Context context,
			final Handler handler, String msg3) {
		if (context == null) {
			return;
		}

		else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();

			}
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);
			dialog.show();
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = factory.inflate(R.layout.dialog_view, null);
			dialog.getWindow().setContentView(view);
			bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
			bt_cancle.setText("确   定");
			bt_commit = (Button) view.findViewById(R.id.bt_commit);
			bt_commit.setText("设   置 ");
			tishi_tv = (TextView) view.findViewById(R.id.tishi_tv);
			// The prompt is a fixed question about uploading on a mobile network, not a
			// caller-supplied message.
			tishi_tv.setText("目前是3G/4G网络，确定进行上传？");
			// The cancel button, relabeled as confirm, sends an empty Message to the handler, so a
			// handler is required.
			bt_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					handler.sendMessage(msg);
					dialog.cancel();
				}
			});
			// This button opens settings and sends nothing to the handler.
			bt_commit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent intent = null;
					// Above API 10 the generic settings action is used; older versions open the
					// settings activity by explicit component.
					if (Build.VERSION.SDK_INT > 10) {// 判断手机系统的版本 即API大于10 就是3.0或以上版本
						intent = new Intent(Settings.ACTION_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.Settings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					// No new-task flag is added, so context should be an Activity.
					context.startActivity(intent);

				}
			});
		}
	}

	// 视频播放提示
	public static void createVideoDialog(final Context context,
			final Handler handler, String msg3) {
		if (context == null) {
			return;

		}

		else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();

			}
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);
			dialog.show();
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = factory.inflate(R.layout.dialog_view, null);
			dialog.getWindow().setContentView(view);
			bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
			bt_cancle.setText("确   定");
			bt_commit = (Button) view.findViewById(R.id.bt_commit);
			bt_commit.setText("设   置 ");
			tishi_tv = (TextView) view.findViewById(R.id.tishi_tv);
			// Same layout and buttons as createUploadDialog, but asking about playback.
			tishi_tv.setText("目前是3G/4G网络，确定进行播放？");
			bt_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					handler.sendMessage(msg);
					dialog.cancel();
				}
			});
			bt_commit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					// Unlike createUploadDialog, this button also messages the handler, so the
					// caller gets the same empty message whichever button is pressed.
					Message msg = new Message();
					handler.sendMessage(msg);
					Intent intent = null;
					if (Build.VERSION.SDK_INT > 10) {// 判断手机系统的版本 即API大于10 就是3.0或以上版本
						intent = new Intent(Settings.ACTION_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.Settings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 创建带有动画的进度条
	 */
	public static ProgressDialog createLoadingDialog(Context context,
			Handler handler, String msg) {
		// Shown at once with empty title and message, then its content is replaced and cancelling
		// turned off, so back and outside touches leave it open.
		ProgressDialog pd = ProgressDialog.show(context, "", "", true, true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progressdialog, null);// 得到加载view
		ImageView ivAnim = (ImageView) v.findViewById(R.id.iv_anim);// 定位获取相应动画
		TextView textView = (TextView) v.findViewById(R.id.tv_title);
		textView.setText("" + msg);
		// The iv_anim background must be an AnimationDrawable or this cast throws; start() runs
		// its frames.
		AnimationDrawable ad = (AnimationDrawable) ivAnim.getBackground();
		ad.start();
		pd.setContentView(v);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);

		// The returned dialog is not kept in the shared field; the caller must dismiss it.
		return pd;
	}

}
