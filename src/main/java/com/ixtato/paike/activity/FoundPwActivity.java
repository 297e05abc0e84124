/*
 * Runs the password-recovery screen: the user enters a mobile number, an image code, an SMS code
 * and a new password twice, then submits. Each EditText gets a FoundPwEditChangeListener that
 * recomputes boolean flags after every edit, and getSmCode and resetPw read those flags before
 * calling RetrofitUtil, showing a Toast for the first check that fails. A successful SMS request
 * starts a 180-second countdown driven by the Handler, which keeps the request button disabled
 * until it reaches 0. The image code is loaded on start, when it is tapped, and again after any
 * failed SMS request.
 */
package com.ixtato.paike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.ModifyPwEntity;
import com.ixtato.paike.util.ActivityManager;
import com.ixtato.paike.volley.ImageCodeRetrofitUtil;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.RetrofitUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  功能描述:找回密码
 */
@SuppressWarnings("FieldCanBeLocal")
public class FoundPwActivity extends Activity implements View.OnClickListener{
	private EditText foundpw_et_sjh;
	private EditText foundpw_et_yzm;
	private EditText foundpw_et_sjy;
	private EditText et_resetpw1;
	private EditText et_resetpw2;
	private TextView otherway_foundpw;
	private Button foundpw_bt_sjy;
	private ImageView foundpw_iv_sjy,foundpw_iv_yzm;
	private ImageView iv_sjh_delete;
	public ActivityManager activityManager;
    private Button btn_complete;
	private ImageCodeRetrofitUtil imageCodeRetrofitUtil;
	private ImageView foundpw_yzm_yzm;
	private ImageView iv_pw1_show;	//密码明文图标
	private ImageView iv_pw1_invisibile;  //密码暗文图标
	private ImageView iv_pw1_delete;
	private ImageView iv_pw2_show;	//密码明文图标
	private ImageView iv_pw2_invisibile;  //密码暗文图标
	private ImageView iv_pw2_delete;

	private RetrofitUtil retrofitUtil;

	private boolean isYzmOk=false;	//图片验证码是否输入正确
	/**
	 * These flags start false and are written only by FoundPwEditChangeListener.afterTextChanged,
	 * and getSmCode and resetPw read them, so each reflects the last edit of its field.
	 */
	private boolean isSjOk=false;	//手机号是否正确
	private boolean isSjyOk=false;	//手机验证码是否输入正确
	private boolean isPwOk=false;	//密码输入是否正确
	private boolean isQrpwOk=false;   //确认密码输入是否正确

	/**
	 * Each message's what is the number of seconds left. While it is above 0, the button shows
	 * that number and a message holding one less is posted a second later; 0 re-enables the
	 * button. Starting from 180, the button reads 180, 179 and so on down to 1, then is re-enabled
	 * about 180 seconds later. Returning false passes the message on to Handler's own
	 * handleMessage, which does nothing here.
	 */
	Handler handler= new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            int time=msg.what;
            if(time>0){
                changeButton(false,time);
                handler.sendEmptyMessageDelayed(time - 1, 1000);
            }else{
                changeButton(true,0);
            }
            return false;
        }
	});
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_foundpw);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown message so that changeButton is not run on a destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initView() {
        retrofitUtil = RetrofitUtil.getInstance();
		imageCodeRetrofitUtil=ImageCodeRetrofitUtil.getInstance();
        foundpw_yzm_yzm = (ImageView) findViewById(R.id.foundpw_yzm_yzm);
        foundpw_yzm_yzm.setOnClickListener(this);
		// Called as soon as foundpw_yzm_yzm is bound, because the response callback writes into
		// that view.
		getYzm();
        foundpw_bt_sjy = (Button) findViewById(R.id.foundpw_bt_sjy);
        foundpw_bt_sjy.setOnClickListener(this);
        foundpw_iv_sjy = (ImageView) findViewById(R.id.foundpw_iv_sjy);
        foundpw_iv_yzm = (ImageView) findViewById(R.id.foundpw_iv_yzm);
        foundpw_et_sjh = (EditText) findViewById(R.id.foundpw_et_sjh);
        foundpw_et_sjy = (EditText) findViewById(R.id.foundpw_et_sjy);
        foundpw_et_yzm = (EditText) findViewById(R.id.foundpw_et_yzm);
		et_resetpw1 = (EditText) findViewById(R.id.et_resetpw1);
		et_resetpw2 = (EditText) findViewById(R.id.et_resetpw2);

        iv_pw1_delete = (ImageView) findViewById(R.id.iv_pw1_delete);
        iv_pw1_delete.setOnClickListener(this);
        iv_pw2_delete = (ImageView) findViewById(R.id.iv_pw2_delete);
        iv_pw2_delete.setOnClickListener(this);
		iv_sjh_delete = (ImageView) findViewById(R.id.iv_sjh_delete);
		iv_sjh_delete.setOnClickListener(this);
        iv_pw1_show = (ImageView) findViewById(R.id.iv_pw1_show);
        iv_pw1_show.setOnClickListener(this);
        iv_pw2_show = (ImageView) findViewById(R.id.iv_pw2_show);
        iv_pw2_show.setOnClickListener(this);
		iv_pw1_invisibile = (ImageView) findViewById(R.id.iv_pw1_invisibile);
		iv_pw1_invisibile.setOnClickListener(this);
		iv_pw2_invisibile = (ImageView) findViewById(R.id.iv_pw2_invisibile);
		iv_pw2_invisibile.setOnClickListener(this);

        // One watcher per field; each watcher switches on the id of the field it was given, so the
        // same class serves all five fields.
        foundpw_et_sjh.addTextChangedListener(new FoundPwEditChangeListener(foundpw_et_sjh));
        foundpw_et_sjy.addTextChangedListener(new FoundPwEditChangeListener(foundpw_et_sjy));
        foundpw_et_yzm.addTextChangedListener(new FoundPwEditChangeListener(foundpw_et_yzm));
		et_resetpw1.addTextChangedListener(new FoundPwEditChangeListener(et_resetpw1));
		et_resetpw2.addTextChangedListener(new FoundPwEditChangeListener(et_resetpw2));
        btn_complete = (Button) findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
		findViewById(R.id.otherway_foundpw).setOnClickListener(this);
        findViewById(R.id.foundpw_btn_back).setOnClickListener(this);

        activityManager= ActivityManager.getScreenManager();
        activityManager.pushActivity(this);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foundpw_btn_back:
                finish();
                break;
            case R.id.iv_sjh_delete:
                foundpw_et_sjh.setText("");
                break;
            case R.id.foundpw_yzm_yzm:
                getYzm();
				// A fresh image makes whatever was typed for the old one stale, so the flag is
				// cleared.
				isYzmOk = false;
                break;
            case R.id.foundpw_bt_sjy:
                getSmCode();
                break;
			case R.id.iv_pw1_delete:
				et_resetpw1.setText("");
				break;
			// PasswordTransformationMethod masks the characters and
			// HideReturnsTransformationMethod shows them as plain text. The show and hide icons
			// are separate views, and each one sets a single mode.
			case R.id.iv_pw1_invisibile:
				et_resetpw1.setTransformationMethod(PasswordTransformationMethod.getInstance());
				break;
			case R.id.iv_pw1_show:
				et_resetpw1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				break;
			case R.id.iv_pw2_delete:
				et_resetpw2.setText("");
				break;
			case R.id.iv_pw2_invisibile:
				et_resetpw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				break;
			case R.id.iv_pw2_show:
				et_resetpw2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				break;
            case R.id.otherway_foundpw:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("登录官网www.official-site.example进行邮箱验证");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands recovery over to WebActivity with "FindPassword" under the "value"
                        // key, then calls popActivity on the shared ActivityManager.
                        Intent intent=new Intent(FoundPwActivity.this, WebActivity.class);
                        intent.putExtra("value","FindPassword");
                        startActivity(intent);
                        activityManager.popActivity();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.btn_complete:
                resetPw();
                break;
        }
    }

    /**
     * Checks the mobile flag first, then requires an image code of at least 4 trimmed characters,
     * and sends the SMS request only if both pass. Returns true once the request is sent, not when
     * it succeeds; the outcome arrives later in the listener, and onClick ignores the return
     * value.
     */
    private boolean getSmCode() {
        if(!isSjOk){
            Toast.makeText(this,"手机号码格式错误",Toast.LENGTH_SHORT).show();
        }else if(foundpw_et_yzm.getText().toString().trim().length()<4){
            Toast.makeText(this,"请填写正确的图片验证码位数",Toast.LENGTH_SHORT).show();
        }else{
			retrofitUtil.getSmCode(foundpw_et_sjh.getText().toString().trim(),
					2, foundpw_et_yzm.getText().toString().trim(),
					new NetInterface.NetStringListener() {
						@Override
						public void onResponse(String response) {
							// The reply is compared after all whitespace is removed, so "
							// success\n" counts as "success".
							String status=replaceBlank(response);
							if(status.equals("success")){
								Toast.makeText(FoundPwActivity.this,"短信验证码发送成功，请注意查收",Toast.LENGTH_SHORT).show();
								// Starts the Handler countdown at 180 seconds, which disables the
								// request button at once.
								handler.sendEmptyMessage(180);
							}else{
								String error="";
								// Each known status maps to its own message; any other reply gets
								// the generic one.
								switch (status) {
									case "unregistered":
										error = "您的手机号未注册";
										break;
									case "failure":
										error = "校验码发送失败";
										break;
									case "sendagain":
										error = "两分钟内频繁发送短信";
										break;
									case "mobileoften":
										error = "同一手机号用户请求校验码超过3次";
										break;
									case "ipsendagain":
										error = "同一IP用户请求校验码超过5次";
										break;
									case "mobilecodeerror":
										error = "验证码输入有误";
										break;
									default:
										error = "发送失败";
										break;
								}
								// Every failed send replaces the image code, so the user must read
								// the new image before trying again.
								getYzm();
								Toast.makeText(FoundPwActivity.this, error, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onErrorResponse() {
							Toast.makeText(FoundPwActivity.this,"网络繁忙，请稍后再试",Toast.LENGTH_SHORT).show();
						}
					});
            return true;
        }
        return false;
    }

	/**
	 *  功能描述:获取图片验证码
	 */
	private void getYzm() {
        // Loads the image code asynchronously. On failure the view shows a placeholder and the
        // Toast invites a tap, which calls this method again through onClick.
        imageCodeRetrofitUtil.getImageIcode(new NetInterface.NetImageListener() {
            @Override
            public void onResponse(Bitmap response) {
                foundpw_yzm_yzm.setImageBitmap(response);
            }

            @Override
            public void onErrorResponse() {
                foundpw_yzm_yzm.setImageResource(R.drawable.yzm_error);
                Toast.makeText(FoundPwActivity.this, "验证码获取失败，请点击重新加载", Toast.LENGTH_SHORT).show();
            }
        });
	}

    /**
     * Runs four checks in order and shows the message of the first one that fails: the mobile
     * flag, an SMS code of at least 6 trimmed characters (read from the field directly, not from a
     * flag), a password length of 6 to 16, and a matching confirmation. Only when all of them pass
     * is modifyPW called with the number, the code and the first password. True means the request
     * was sent, not that it was accepted.
     */
    private boolean resetPw() {
        if(!isSjOk){
            Toast.makeText(this,"手机号码格式错误",Toast.LENGTH_SHORT).show();
        }else if(foundpw_et_sjy.getText().toString().trim().length()<6){
            Toast.makeText(this,"验证码输入有误",Toast.LENGTH_SHORT).show();
        }else if(!isPwOk){
            Toast.makeText(this,"密码长度不足",Toast.LENGTH_SHORT).show();
        }else if(!isQrpwOk){
            Toast.makeText(this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
		}else{
			retrofitUtil.modifyPW(foundpw_et_sjh.getText().toString().trim(),
					foundpw_et_sjy.getText().toString().trim(),
					et_resetpw1.getText().toString().trim(),
					new NetInterface.NetClassListener() {
						@Override
						public void onResponse(Object response) {
							ModifyPwEntity modifyPwEntity = (ModifyPwEntity) response;
							// Error type "0" means success and closes the screen; each listed code
							// maps to one message.
							if (modifyPwEntity.getErrtype().equals("0")) {
								Toast.makeText(FoundPwActivity.this,"密码修改成功",Toast.LENGTH_SHORT).show();
								finish();
							}else{
								String error = "";
								if (modifyPwEntity.getErrtype().equals("331")) {
									error = "手机号码格式错误";
								} else if (modifyPwEntity.getErrtype().equals("334")) {
									error = "您的手机号未注册";
								} else if (modifyPwEntity.getErrtype().equals("103")) {
									error = "验证码输入有误";
								} else if (modifyPwEntity.getErrtype().equals("117")) {
									error = "密码仅限6-16个字符";
								}
								Toast.makeText(FoundPwActivity.this,error,Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onErrorResponse() {
							Toast.makeText(FoundPwActivity.this,"网络繁忙，请稍后再试",Toast.LENGTH_SHORT).show();
						}
					});

			return true;
        }
        return false;
    }


    /**
     * Watches a single EditText and, after each edit, recomputes the flag for that field. It also
     * sets btn_complete's background on every edit of any field, whatever the result.
     */
    public class FoundPwEditChangeListener implements TextWatcher {
        private EditText editText;
        public FoundPwEditChangeListener(EditText editText) {
            this.editText=editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            btn_complete.setBackgroundResource(R.drawable.btn_login1);
            switch(editText.getId()){
                case R.id.foundpw_et_sjh:
                    if(isMoblie(editText.getText().toString().trim())){
                        isSjOk=true;
                    }else{
                        isSjOk=false;
                    }
                    break;
                case R.id.foundpw_et_sjy:
                    // Requires exactly 6 trimmed characters.
                    if(editText.getText().toString().trim().length()==6){
                        isSjyOk=true;
                    }else{
                        isSjyOk=false;
                    }
                    break;
                // Editing the first password can change whether the two passwords match, so the
                // match is rechecked here as well as on the second field. For example, both set to
                // "abcdef" gives a match, and typing "g" into the first clears it.
                case R.id.et_resetpw1:
                    if(editText.getText().toString().trim().length()>=6 && editText.getText().toString().trim().length()<=16){
                        isPwOk=true;
                    }else{
                        isPwOk=false;
                    }
                    isQrpwTure();
                    break;
                case R.id.et_resetpw2:
                    isQrpwTure();
                    break;
            }
        }

        /**
         * Compares the trimmed texts of both fields. Two empty fields count as equal, but resetPw
         * still stops earlier because the length check on the first password fails.
         */
        private boolean isQrpwTure(){
            if(et_resetpw2.getText().toString().trim().equals(et_resetpw1.getText().toString().trim())){
                isQrpwOk=true;
                return true;
            }else{
                isQrpwOk=false;
                return false;
            }
        }

		/**
		 * Null or empty input gives false. Otherwise the whole string must match: an optional
		 * prefix "(dd)", "(ddd)" or "ddd-", then 1, one of 3, 4, 5, 7 or 8, and nine more digits.
		 * "13000000000" and "(86)13000000000" pass, while "16000000000" fails on its second digit.
		 */
		private boolean isMoblie(String moblie) {
			boolean flag = false;
			if (moblie == null || "".equals(moblie)) {
                return false;
            }else {
                Pattern pattern = Pattern.compile("((\\(\\d{2,3}\\))|(\\d{3}\\-))?(1[34578]\\d{9})");
                Matcher matcher = pattern.matcher(moblie);
                flag = matcher.matches();
            }
			return flag;
		}
    }

    /**
     * True restores the enabled button with empty text. False disables the button and shows the
     * remaining seconds, so 42 gives "42秒后重试".
     */
    private void changeButton(boolean isUse, int time) {
        if(isUse){
            foundpw_bt_sjy.setBackgroundResource(R.drawable.register_getyzm);
            foundpw_bt_sjy.setEnabled(true);
            foundpw_bt_sjy.setText("");
        }else{
            foundpw_bt_sjy.setBackgroundResource(R.drawable.register_getyzm_no);
            foundpw_bt_sjy.setEnabled(false);
            foundpw_bt_sjy.setText(time+"秒后重试");
        }
    }

    /**
     * Removes every whitespace character. A null reply becomes an empty string, which matches none
     * of the statuses in getSmCode and falls through to the generic message.
     */
    private String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
