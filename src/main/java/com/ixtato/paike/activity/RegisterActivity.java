/*
 * Runs a sign-up screen with two modes: a mobile mode that takes a mobile number, an image code,
 * an SMS code and a password, and an email mode that takes an email address, an image code and a
 * password. Text watchers recompute shared boolean flags after every edit. The register button
 * reads isTel to pick registerByMoblie or registerByMail. Each of these rechecks the inputs in a
 * fixed order, stops with a Toast at the first failure and otherwise calls RetrofitUtil. The reply
 * callbacks turn the server's answer into a Toast, a dialog or finish(), and a successful SMS
 * request starts a one-second countdown on the handler field.
 */
package com.ixtato.paike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.RegisterReturn;
import com.ixtato.paike.volley.ImageCodeRetrofitUtil;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.RetrofitUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener for every view wired in initView; it also implements
 * OnFocusChangeListener, whose handler repeats the watcher checks when a field loses focus.
 */
public class RegisterActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	/**
	 * Chooses which registration path the register button takes; it starts true so mobile mode is
	 * the default until changeRadioButton(2) clears it.
	 */
	private boolean isTel = true;
	private RadioButton register_rb_sj;
	private RadioButton register_rb_yx;
	private LinearLayout register_ph_ll;
	private LinearLayout register_em_ll;
	private ImageView register_yzm_yzm;
	private ImageView register_yzm_yzm_yx;
	private Button register_bt_sjy;
	private ImageView register_iv_sjh;
	private ImageView register_iv_yx;
	private ImageView register_iv_sjy;
	private ImageView register_iv_yzm;
	private ImageView register_iv_pw;
	private ImageView register_iv_qrpw;
	private EditText register_et_sjh;
	private EditText register_et_yx;
	private EditText register_et_yzm;
	private EditText register_et_sjy;
	private EditText register_et_pw;
	private EditText register_et_qrpw;
	private EditText register_et_yzm_yx;
	private EditText register_et_pw_yx;
	private EditText register_et_qrpw_yx;
	private CheckBox register_cb_tk;
	private CheckBox register_cb_tk_yx;
	private Button register_bt_zc;
	/**
	 * Written by the text watcher and by getSmCode whenever register_et_sjh is checked with
	 * isMoblie; registerByMoblie only reads it, so it reflects the last edit rather than the text
	 * at tap time.
	 */
	private boolean isSjOk = false;
	private boolean isYxOk = false;
	private boolean isPwOk = false;// 判断密码长度是否合适
	/**
	 * True only when register_et_sjy holds exactly six trimmed characters; registerByMoblie does
	 * its own length check and does not read this flag.
	 */
	private boolean isSjyOk = false;
	private boolean isQrpwOk = false;// 判断两次输入的密码是否一致
	private boolean isPwOk_yx = false;// 判断密码长度是否合适
	private boolean isQrpwOk_yx = false;// 判断两次输入的密码是否一致
	/**
	 * Both helpers are singletons fetched in initView; every network call in this class goes
	 * through them and reports back through NetInterface callbacks.
	 */
	private RetrofitUtil retrofitUtil;
	private ImageCodeRetrofitUtil imageCodeRetrofitUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run after setContentView, because findViewById only finds views in the
		// inflated layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Removing every pending message stops a queued countdown step from calling changeButton
		// on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		retrofitUtil = RetrofitUtil.getInstance();
		imageCodeRetrofitUtil = ImageCodeRetrofitUtil.getInstance();
		register_rb_sj = (RadioButton) findViewById(R.id.register_rb_sj);
		register_rb_yx = (RadioButton) findViewById(R.id.register_rb_yx);
		register_rb_sj.setOnClickListener(this);
		register_rb_yx.setOnClickListener(this);
		register_ph_ll = (LinearLayout) findViewById(R.id.register_ph_ll);
		register_em_ll = (LinearLayout) findViewById(R.id.register_em_ll);
		register_yzm_yzm = (ImageView) findViewById(R.id.register_yzm_yzm);
		register_yzm_yzm.setOnClickListener(this);
		register_yzm_yzm_yx = (ImageView) findViewById(R.id.register_yzm_yzm_yx);
		register_yzm_yzm_yx.setOnClickListener(this);
		// getYzm's callbacks write to register_yzm_yzm and register_yzm_yzm_yx, so both must be
		// assigned before this call.
		getYzm();
		register_bt_sjy = (Button) findViewById(R.id.register_bt_sjy);
		register_bt_sjy.setOnClickListener(this);
		register_iv_sjh = (ImageView) findViewById(R.id.register_iv_sjh);
		register_iv_yx = (ImageView) findViewById(R.id.register_iv_yx);
		register_iv_sjy = (ImageView) findViewById(R.id.register_iv_sjy);
		register_iv_yzm = (ImageView) findViewById(R.id.register_iv_yzm);
		register_iv_pw = (ImageView) findViewById(R.id.register_iv_pw);
		register_iv_qrpw = (ImageView) findViewById(R.id.register_iv_qrpw);
		register_et_sjh = (EditText) findViewById(R.id.register_et_sjh);
		register_et_yx = (EditText) findViewById(R.id.register_et_yx);
		register_et_yzm = (EditText) findViewById(R.id.register_et_yzm);
		register_et_sjy = (EditText) findViewById(R.id.register_et_sjy);
		register_et_pw = (EditText) findViewById(R.id.register_et_pw);
		register_et_qrpw = (EditText) findViewById(R.id.register_et_qrpw);
		register_bt_zc = (Button) findViewById(R.id.register_bt_zc);
		register_et_yzm_yx = (EditText) findViewById(R.id.register_et_yzm_yx);
		register_et_pw_yx = (EditText) findViewById(R.id.register_et_pw_yx);
		register_et_qrpw_yx = (EditText) findViewById(R.id.register_et_qrpw_yx);
		// Each watcher keeps the EditText it was built for, so afterTextChanged can branch on that
		// field's id; register_et_sjy is not given one here.
		register_et_sjh
				.addTextChangedListener(new RegisterEditChangeListener(
						register_et_sjh));
		register_et_yx.addTextChangedListener(new RegisterEditChangeListener(
				register_et_yx));
		register_et_yzm.addTextChangedListener(new RegisterEditChangeListener(
				register_et_yzm));
		register_et_pw.addTextChangedListener(new RegisterEditChangeListener(
				register_et_pw));
		register_et_qrpw.addTextChangedListener(new RegisterEditChangeListener(
				register_et_qrpw));

		register_et_yzm_yx
				.addTextChangedListener(new RegisterEditChangeListener(
						register_et_yzm_yx));
		register_et_pw_yx
				.addTextChangedListener(new RegisterEditChangeListener(
						register_et_pw_yx));
		register_et_qrpw_yx
				.addTextChangedListener(new RegisterEditChangeListener(
						register_et_qrpw_yx));

		// Returns true, consuming the event, only for a hardware Enter key; soft-keyboard actions
		// pass a null event and fall through to default handling.
		register_et_yzm
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 软键盘动作键不带按键事件
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							return true;
						} else {
							return false;
						}
					}
				});

		register_et_yzm_yx
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 软键盘动作键不带按键事件
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							return true;
						} else {
							return false;
						}
					}
				});

		findViewById(R.id.register_bt_back).setOnClickListener(this);
		register_bt_zc.setOnClickListener(this);
		register_cb_tk = (CheckBox) findViewById(R.id.register_cb_tk);
		register_cb_tk_yx = (CheckBox) findViewById(R.id.register_cb_tk_yx);
		findViewById(R.id.register_tv_read).setOnClickListener(this);
		findViewById(R.id.register_tv_read_yx).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.register_bt_back:
			finish();
			break;
		case R.id.register_rb_sj:
			changeRadioButton(1);
			break;
		case R.id.register_rb_yx:
			changeRadioButton(2);
			break;
		case R.id.register_yzm_yzm:
		// Both image views show the same code, so tapping either one reloads it for both modes.
		case R.id.register_yzm_yzm_yx:
			getYzm();
			break;
		case R.id.register_bt_sjy:
			getSmCode();
			break;
		case R.id.register_tv_read:
		case R.id.register_tv_read_yx: 
			//查看用户协议
			startActivity(new Intent(RegisterActivity.this,UserProtocolActivity.class));
			break;
		case R.id.register_bt_zc:
			// isTel, set by changeRadioButton, decides which form's fields are read and sent.
			if (isTel) {
				registerByMoblie();
			} else {
				registerByMail();
			}
			break;
		}

	}

	/**
	 * 判断手机号和图片验证码位数，获取手机验证码
	 */
	private boolean getSmCode() {
		// The result is true only when the request was handed to retrofitUtil, not when the SMS
		// was sent; the caller in onClick ignores it.
		boolean flag = false;
		// The number must pass isMoblie and the image code must have at least 4 trimmed
		// characters; either failure shows a Toast and returns before any request is made.
		if (isMoblie(register_et_sjh.getText().toString().trim())) {
			isSjOk = true;
		} else {
			isSjOk = false;
			Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
			return flag;
		}
		if (register_et_yzm.getText().toString().trim().length() < 4) {
			Toast.makeText(this, "请填写正确的图片验证码位数", Toast.LENGTH_SHORT).show();
			return flag;
		}
		// Sends the trimmed number, the constant 1 and the trimmed image code; the reply arrives
		// later in onResponse or onErrorResponse.
		retrofitUtil.getSmCode(register_et_sjh.getText().toString().trim(), 1,
				register_et_yzm.getText().toString().trim(),
				new NetInterface.NetStringListener() {

					@Override
					public void onResponse(String response) {
						// Stripping whitespace lets a reply such as " success\r\n" match the case
						// labels; a null reply becomes "" and lands in default.
						String re = replaceBlank(response);
						String error = null;
						switch (re) {
						case "success":// --成功
							// On success the handler gets message 180, which starts the countdown
							// that disables register_bt_sjy for 180 one-second steps.
							Toast.makeText(RegisterActivity.this,
									"短信验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
							// 验证码计时控件
							handler.sendEmptyMessage(180);// 由180秒开始倒计时
							break;
						case "ipsendagain":// --同一IP用户请求校验码超过5次
							error = "同一IP用户请求校验码超过5次";
							break;
						case "mobilecodeerror":// --图片验证码有误
							error = "图片验证码有误";
							break;
						case "mobileoften":// --同一手机号用户请求校验码超过3次
							error = "同一手机号用户请求校验码超过3次";
							break;
						case "failure":// --发送失败
							error = "校验码发送失败";
							break;
						case "registered":
							// Through setDialog, the left label goes on the positive button and
							// only dismisses; the right label goes on the negative button and
							// closes this activity.
							setDialog("该手机号已注册，您可以直接进行登录", "取消", "确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									});
							break;
						default:
							error = "发送失败";
							break;
						}
						// Only branches that set error show a Toast here; success and "registered"
						// leave it null because they have already given their own feedback.
						if (error != null) {
							Toast.makeText(RegisterActivity.this, error,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onErrorResponse() {
						// Called when the request itself fails rather than when the server answers
						// with an error word.
						Toast.makeText(RegisterActivity.this, "网络繁忙，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
		flag = true;
		return flag;

	}

	/**
	 * 获取图片验证码
	 */
	private void getYzm() {
		// The same bitmap goes into both image views, so switching modes does not require a new
		// image before the code is usable.
		imageCodeRetrofitUtil.getImageIcode(new NetInterface.NetImageListener() {

			@Override
			public void onResponse(Bitmap response) {
				register_yzm_yzm.setImageBitmap(response);
				register_yzm_yzm_yx.setImageBitmap(response);
			}

			@Override
			public void onErrorResponse() {
				// On failure both views show the yzm_error drawable; tapping either one calls
				// getYzm again through onClick.
				register_yzm_yzm.setImageResource(R.drawable.yzm_error);
				register_yzm_yzm_yx.setImageResource(R.drawable.yzm_error);
				Toast.makeText(RegisterActivity.this, "验证码获取失败，请点击重新加载",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 判断信息填写是否正确，注册
	 */
	private boolean registerByMoblie() {
		// Checks run in a fixed order and the first failure shows a Toast and returns false; true
		// only means the request was sent.
		boolean flag = false;
		if (register_yzm_yzm == null) {
			Toast.makeText(RegisterActivity.this, "请填写正确的图片验证码",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		// Reads the cached flag set by the watcher rather than re-running isMoblie on the current
		// text.
		if (!isSjOk) {
			Toast.makeText(RegisterActivity.this, "手机号码格式错误",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		// Requires at least 6 trimmed characters; the afterTextChanged and onFocusChange branches
		// for this field set isSjyOk only on exactly 6.
		if (register_et_sjy.getText().toString().trim().length() < 6) {
			Toast.makeText(RegisterActivity.this, "请填写正确的短信验证码位数",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		// isPwOk is true when the untrimmed password is 6 to 16 characters long, for example
		// "abcdef" passes and "abc12" fails.
		if (!isPwOk) {
			Toast.makeText(RegisterActivity.this, "密码仅限6-16个字符",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		// isQrpwTure compares the two fields' current text here, instead of trusting isQrpwOk from
		// the last edit.
		if (!isQrpwTure()) {
			Toast.makeText(RegisterActivity.this, "两次输入的密码不一致",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		if (!register_cb_tk.isChecked()) {
			Toast.makeText(RegisterActivity.this, "请阅读并同意用户协议",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		// The number and SMS code are trimmed but the password is sent as typed, which matches the
		// untrimmed length check behind isPwOk.
		retrofitUtil.registerByMoblie(register_et_sjh.getText().toString()
				.trim(), register_et_sjy.getText().toString().trim(),
				register_et_pw.getText().toString(), new NetInterface.NetStringListener() {

					@Override
					public void onResponse(String response) {
						String re = replaceBlank(response);
						String error = null;
						// "success" closes the activity; "error" and "timeout" show their own
						// Toast; any other word, including "" from a null reply, shows the network
						// message.
						switch (re) {
						case "error":// ---短信验证码有误
							error = "短信验证码有误";
							Toast.makeText(RegisterActivity.this, error,
									Toast.LENGTH_SHORT).show();
							break;
						case "timeout":// --校验码已超过有效时间
							error = "校验码已超过有效时间";
							Toast.makeText(RegisterActivity.this, error,
									Toast.LENGTH_SHORT).show();
							break;
						case "success":// --注册成功
							Toast.makeText(RegisterActivity.this, "注册成功",
									Toast.LENGTH_SHORT).show();
							finish();
							break;
						case "registered":
							// Same dialog as in getSmCode: the left button dismisses it and the
							// right button finishes the activity.
							setDialog("该手机号已注册，您可以直接进行登录", "取消", "确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									});
							break;
						default:
							Toast.makeText(RegisterActivity.this, "网络不给力，请检查网络设置",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}

					@Override
					public void onErrorResponse() {
						Toast.makeText(RegisterActivity.this, "网络不给力，请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
		flag = true;
		return flag;

	}

	/**
	 * 判断信息填写是否正确，通过邮箱注册
	 */
	private boolean registerByMail() {
		// Same pattern as registerByMoblie: the first failing check shows a Toast and returns
		// false, and true only means the request was sent.
		boolean flag = false;
		// isYxOk comes from isEmail on the trimmed text of register_et_yx, as set by the watcher.
		if (!isYxOk) {
			Toast.makeText(RegisterActivity.this, "请填写正确的邮箱格式",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		if (register_et_yzm_yx.getText().toString().trim().length() < 4) {
			Toast.makeText(RegisterActivity.this, "请填写正确的图片验证码位数",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		if (!isPwOk_yx) {
			Toast.makeText(RegisterActivity.this, "密码仅限6-16个字符",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		if (!isQrpwTure_yx()) {
			Toast.makeText(RegisterActivity.this, "两次输入的密码不一致",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		if (!register_cb_tk_yx.isChecked()) {
			Toast.makeText(RegisterActivity.this, "请阅读并同意用户协议",
					Toast.LENGTH_SHORT).show();
			return flag;
		}
		// The argument order here is email, password, then image code; the password is sent
		// untrimmed.
		retrofitUtil.registerByMail(register_et_yx.getText().toString().trim(),
				register_et_pw_yx.getText().toString(), register_et_yzm_yx
						.getText().toString().trim(),
				new NetInterface.NetClassListener() {

					@Override
					public void onResponse(Object response) {
						// This listener hands back an Object that the cast expects to be a
						// RegisterReturn; an errtype of "0" is treated as success.
						RegisterReturn register = (RegisterReturn) response;
						if (register.getErrtype().equals("0")) {
							Toast.makeText(RegisterActivity.this, "注册成功",
									Toast.LENGTH_SHORT).show();
							// After success the dialog offers to open the mailbox site; the left
							// button only dismisses it.
							setDialog("通行证需激活后才可登录，请您到邮箱去激活", "取消", "这就去",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String mailDomain = register_et_yx
													.getText().toString()
													.split("@")[1];
											String url = "http://mail."
													+ mailDomain;
											Intent intent = new Intent();
											intent.setAction("android.intent.action.VIEW");
											Uri content_url = Uri.parse(url);
											intent.setData(content_url);
											startActivity(intent);
										}
									});
						} else {
							String error = null;
							// Maps the server's errtype to a message; "102" and "327" share one
							// text, "112" shows a dialog and leaves error null, and any unlisted
							// code gets the server-error text.
							switch (register.getErrtype()) {
							case "101":// ---图片验证码错误
								error = "验证码错误";
								break;
							case "100":
								error = "注册失败，请稍后重试";
								break;
							case "102":// ---该邮箱过于敏感
							case "327":
								error = "邮箱含有敏感词汇，请更换";
								break;
							case "321":// ---该邮箱已被注册
								error = "此邮箱已注册，请激活";
								break;
							case "116":
								error = "邮箱格式有误";
								break;
							case "117":
								error = "密码仅限6-16个字符";
								break;
							case "112":
								setDialog("该邮箱已注册，您可以直接进行登录", "取消", "确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										});
								break;
							case "324":
								error = "请勿频繁注册";
								break;
							default:
								error = "服务器错误，请联系管理员";
								break;
							}
							// Null here only for "112", whose dialog already informs the user.
							if (error != null) {
								Toast.makeText(RegisterActivity.this, error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onErrorResponse() {
						Toast.makeText(RegisterActivity.this, "网络不给力，请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
		flag = true;
		return flag;
	}

	// 改变标签
	private void changeRadioButton(int flag) {
		// 1 selects mobile mode and 2 selects email mode; any other value changes nothing. Fields
		// in the hidden layout keep their text and flags.
		switch (flag) {
		case 1:
			register_rb_sj.setBackgroundResource(R.drawable.rb_bg);
			register_rb_sj.setTextColor(getResources().getColor(
					R.color.register_bt_white));
			register_rb_yx.setBackgroundResource(R.drawable.setbar_bg);
			register_rb_yx.setTextColor(getResources().getColor(
					R.color.register_rb_hint));
			register_ph_ll.setVisibility(View.VISIBLE);
			register_em_ll.setVisibility(View.GONE);
			// Each switch reloads the image code, which getYzm writes to both modes' image views.
			getYzm();
			isTel = true;
			break;
		case 2:
			register_rb_sj.setBackgroundResource(R.drawable.setbar_bg);
			register_rb_sj.setTextColor(getResources().getColor(
					R.color.register_rb_hint));
			register_rb_yx.setBackgroundResource(R.drawable.rb_bg);
			register_rb_yx.setTextColor(getResources().getColor(
					R.color.register_bt_white));
			getYzm();
			register_ph_ll.setVisibility(View.GONE);
			register_em_ll.setVisibility(View.VISIBLE);
			isTel = false;
			break;
		}
	}

	// 倒计时控件
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int count = msg.what;
			if (count > 0) {
				changeButton(false, count);
				handler.sendEmptyMessageDelayed(count - 1, 1000);
			} else {
				changeButton(true, 0);
			}
			// Returning false lets Handler also call its own handleMessage, which does nothing by
			// default.
			return false;
		}
	});

	// 改变获取短信验证码按钮
	private void changeButton(boolean isHow, int time) {
		// true restores the enabled button with empty text; false disables it and shows the
		// seconds left, for example "5秒后重试".
		if (isHow) {
			register_bt_sjy.setBackgroundResource(R.drawable.register_getyzm);
			register_bt_sjy.setEnabled(true);
			register_bt_sjy.setText("");
		} else {
			register_bt_sjy.setBackgroundResource(R.drawable.register_getyzm_no);
			register_bt_sjy.setEnabled(false);
			register_bt_sjy.setText(time + "秒后重试");
		}
	}

	private void myDialog(String title, String left, String right,
			View.OnClickListener leftLis, View.OnClickListener rightLis) {
		// show() runs before setContentView so the dialog's window exists and then has its content
		// replaced with face_dialog_view; the findViewById calls search that layout.
		builder = new android.app.AlertDialog.Builder(this).create();
		builder.show();
		builder.getWindow().setContentView(R.layout.face_dialog_view);
		TextView tishi_tv = (TextView) builder.findViewById(R.id.tishi_tv);
		tishi_tv.setText(title);

		Button bt_commit = (Button) builder.findViewById(R.id.bt_commit);
		// The left label and listener go on bt_commit and the right ones on bt_cancle.
		bt_commit.setText(left);
		bt_commit.setOnClickListener(leftLis);

		Button bt_cancle = (Button) builder.findViewById(R.id.bt_cancle);
		bt_cancle.setText(right);
		bt_cancle.setOnClickListener(rightLis);
	}

	private void setDialog(String title, String left, String right,
			DialogInterface.OnClickListener leftLis,
			DialogInterface.OnClickListener rightLis) {
		// The left label and listener become the positive button and the right ones the negative
		// button; every caller in this class passes a dismiss listener first and a finish or
		// open-mailbox listener second.
		android.support.v7.app.AlertDialog.Builder myDialog = new android.support.v7.app.AlertDialog.Builder(
				RegisterActivity.this);
		myDialog.setTitle(title);
		myDialog.setPositiveButton(left, leftLis);
		myDialog.setNegativeButton(right, rightLis);
		myDialog.create().show();
	}

	/**
	 * Holds the dialog last built by myDialog; each call replaces it.
	 */
	private AlertDialog builder;

	/**
	 * As an inner class, the watcher writes straight into the activity's flags; only
	 * afterTextChanged does any work.
	 */
	class RegisterEditChangeListener implements TextWatcher {
		private EditText editText;

		public RegisterEditChangeListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit to a watched field resets the register button's background, whether or
			// not the input is valid.
			register_bt_zc.setBackgroundResource(R.drawable.btn_login1);
			// Ids without a case here, such as register_et_yzm and register_et_yzm_yx, only get
			// the background reset above.
			switch (editText.getId()) {
			case R.id.register_et_sjh:
				if (isMoblie(editText.getText().toString().trim())) {
					isSjOk = true;
				} else {
					isSjOk = false;
				}
				break;
			case R.id.register_et_sjy:
				if (editText.getText().toString().trim().length() == 6) {
					isSjyOk = true;
				} else {
					isSjyOk = false;
				}
				break;
			case R.id.register_et_pw:
				// The length is taken untrimmed, so spaces count: 6 to 16 characters sets isPwOk
				// and anything outside that range clears it.
				if (editText.getText().toString().length() >= 6
						&& editText.getText().toString().length() <= 16) {
					isPwOk = true;
				} else {
					isPwOk = false;
				}
				// Re-run after a password edit so isQrpwOk follows changes to either field, not
				// only to the confirmation field.
				isQrpwTure();
				break;
			case R.id.register_et_qrpw:
				isQrpwTure();
				break;
			case R.id.register_et_yx:
				if (isEmail(editText.getText().toString().trim())) {
					isYxOk = true;
				} else {
					isYxOk = false;
				}
				break;
			case R.id.register_et_pw_yx:
				if (editText.getText().toString().length() >= 6
						&& editText.getText().toString().length() <= 16) {
					isPwOk_yx = true;
				} else {
					isPwOk_yx = false;
				}
				isQrpwTure_yx();
				break;
			case R.id.register_et_qrpw_yx:
				isQrpwTure_yx();
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus, the matching status icon is hidden; on losing focus, the same checks
		// as the text watcher run again.
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.register_et_sjh:
				register_iv_sjh.setVisibility(View.INVISIBLE);
				break;
			case R.id.register_et_pw:
				register_iv_pw.setVisibility(View.INVISIBLE);
				break;
			case R.id.register_et_qrpw:
				register_iv_qrpw.setVisibility(View.INVISIBLE);
				break;
			case R.id.register_et_yx:
				register_iv_yx.setVisibility(View.INVISIBLE);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.register_et_sjh:
				if (isMoblie(register_et_sjh.getText().toString().trim())) {
					isSjOk = true;
				} else {
					isSjOk = false;
				}
				break;
			case R.id.register_et_sjy:
				if (register_et_sjy.getText().toString().trim().length() == 6) {
					isSjyOk = true;
				} else {
					isSjyOk = false;
				}
				break;
			case R.id.register_et_pw:
				if (register_et_pw.getText().toString().length() >= 6
						&& register_et_pw.getText().toString().length() <= 16) {
					isPwOk = true;
				} else {
					isPwOk = false;
				}
				isQrpwTure();
				break;
			case R.id.register_et_qrpw:
				isQrpwTure();
				break;
			case R.id.register_et_yx:
				if (isEmail(register_et_yx.getText().toString().trim())) {
					isYxOk = true;
				} else {
					isYxOk = false;
				}
				break;
			case R.id.register_et_pw_yx:
				if (register_et_pw.getText().toString().length() >= 6
						&& register_et_pw.getText().toString().length() <= 16) {
					isPwOk_yx = true;
				} else {
					isPwOk_yx = false;
				}
				isQrpwTure();
				break;
			case R.id.register_et_qrpw_yx:
				isQrpwTure();
				break;
			}
		}
	}

	// 判断两次输入的密码是否一致
	private boolean isQrpwTure() {
		// Compares the two texts exactly: case-sensitive and untrimmed. Two empty fields count as
		// a match, but isPwOk fails first in registerByMoblie. The return value mirrors isQrpwOk.
		boolean flag = true;
		String confirmPassword = register_et_qrpw.getText().toString();
		String password = register_et_pw.getText().toString();
		if (confirmPassword.equals(password)) {
			isQrpwOk = true;
		} else {
			isQrpwOk = false;
			flag = false;
		}
		return flag;
	}

	private boolean isQrpwTure_yx() {
		// Email-form twin of isQrpwTure; it reads the _yx fields and writes isQrpwOk_yx.
		boolean flag = true;
		String confirmPassword = register_et_qrpw_yx.getText().toString();
		String password = register_et_pw_yx.getText().toString();
		if (confirmPassword.equals(password)) {
			isQrpwOk_yx = true;
		} else {
			isQrpwOk_yx = false;
			flag = false;
		}
		return flag;
	}

	// 验证邮箱格式是否正确
	private boolean isEmail(String email) {
		// The pattern is compiled on every call. matches() needs the whole string: word runs
		// joined by -, + or ., then "@", domain parts and at least one dot. "a.b@c-d.com" matches
		// and "a@b" fails.
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		// Null or empty input returns false before matching.
		if (email == null || "".equals(email))
			return false;
		Matcher m = p.matcher(email);
		return m.matches();
	}

	// 验证手机号是否正确
	private boolean isMoblie(String moblie) {
		// Optional prefix "(NN)", "(NNN)" or "NNN-", then 1, one of 3, 4, 5, 7 or 8, and nine more
		// digits. "13800000000" and "010-13800000000" match; "12800000000" fails.
		Pattern p = Pattern
				.compile("((\\(\\d{2,3}\\))|(\\d{3}\\-))?(1[34578]\\d{9})");
		if (moblie == null || "".equals(moblie))
			return false;
		Matcher m = p.matcher(moblie);
		return m.matches();
	}

	// 去除空白字符
	private String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Removes every whitespace character; the \s* alternative also produces empty matches,
			// which replace nothing. A null input returns "" rather than null.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
