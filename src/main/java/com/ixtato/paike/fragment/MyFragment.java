/*
 * Runs the account ("mine") tab. It shows a logged-in or logged-out panel from the stored login
 * flag and the newest LoginResponse row, and opens other screens when their rows are clicked, some
 * only when the network is up. It also edits the nickname inline, toggles the Wi-Fi-only
 * preferences, clears caches and logs out. onAttach hands the public handler to MainActivity
 * before any view exists, so a message 119 can later trigger a head-image upload. State is shared
 * through PreferencesService and the static Common fields, which are read by both the click
 * handlers and the network calls.
 */
package com.ixtato.paike.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.AboutActivity;
import com.ixtato.paike.activity.HeadPortraitActivity;
import com.ixtato.paike.activity.LoginActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.MyAttentionActivity;
import com.ixtato.paike.activity.MyJoinActivity;
import com.ixtato.paike.activity.MyWorkActivity;
import com.ixtato.paike.activity.PlayRecordActvity;
import com.ixtato.paike.activity.UserProtocolActivity;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.GiveUpRecord;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.entity.ReportRecord;
import com.ixtato.paike.entity.UserInfoUpdataEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.DataCleanManager;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.UploadNickRetrofit;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One onClick switch serves every view registered in initView, keyed by view id.
 */
public class MyFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Root view kept across onCreateView calls, so the hierarchy is inflated once per fragment
	 * instance and reused when the fragment's view is rebuilt.
	 */
	private View view;
	private TextView cache;
	private TextView login_out;
	private SimpleDraweeView mine_login_img;
	private ImageView mine_nickname_edit_img;
	private LinearLayout mine_unlogin_ll;
	private LinearLayout clear_cache;
	private LinearLayout mine_login_ll;
	private LinearLayout mine_username_ll;
	private LinearLayout mine_username_edit_ll;
	private TextView mine_nickname_text;
	private EditText mine_nickname_edittext;
	/**
	 * Whether the nickname editor wants the soft keyboard. It is read by the layout listener added
	 * in onClick, so it must be set before the layout pass that follows.
	 */
	private boolean isShowKey = false;
	private ImageView only_wifi_upload;
	private ImageView only_wifi_play;
	/**
	 * True only after the user confirms the mobile-data dialog, i.e. while Wi-Fi-only upload is
	 * switched off; it starts false for each new fragment instance.
	 */
	private boolean mobileUploadAllowed = false;
	private boolean mobilePlayAllowed = false;
	
	private ProgressDialog dialog;
	
	private String username;
	
	/**
	 * Login rows from the local database; the last element is treated as the current user
	 * everywhere in this class.
	 */
	private List<LoginResponse> loginData;
	private PreferencesService pre;
	
	private UploadNickRetrofit uploadNickRetrofit;
	
	@Override
	public void onAttach(Context context) {
		((MainActivity)context).setHandler(handler);
		super.onAttach(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		// Later calls skip inflation but still run initView, which re-finds the same views and
		// replaces their listeners.
		if (view == null) {
			view = inflater.inflate(R.layout.mine_fragment, null,
				false);
		}
		
		initView();
		
		return view;
	}
	
	private void initView() {
		uploadNickRetrofit = UploadNickRetrofit.getInstance();
		loginData = new ArrayList<LoginResponse>();
		// The freshly built ArrayList is replaced at once by the database query result.
		loginData = DataSupport.findAll(LoginResponse.class);
		pre = new PreferencesService(getActivity());
		
		
		login_out = (TextView)view.findViewById(R.id.login_out);
		mine_login_img = (SimpleDraweeView)view.findViewById(R.id.mine_login_img);
		mine_nickname_edit_img = (ImageView)view.findViewById(R.id.mine_nickname_edit_img);
		mine_unlogin_ll = (LinearLayout)view.findViewById(R.id.mine_unlogin_ll);
		clear_cache = (LinearLayout)view.findViewById(R.id.clear_cache);

		mine_login_ll = (LinearLayout)view.findViewById(R.id.mine_login_ll);
		mine_username_ll = (LinearLayout)view.findViewById(R.id.mine_username_ll);
		mine_username_edit_ll = (LinearLayout)view.findViewById(R.id.mine_username_edit_ll);
		mine_nickname_text = (TextView)view.findViewById(R.id.mine_nickname_text);
		cache = (TextView)view.findViewById(R.id.cache);
		mine_nickname_edittext = (EditText)view.findViewById(R.id.mine_nickname_edittext);
		only_wifi_upload = (ImageView)view.findViewById(R.id.only_wifi_upload);
		only_wifi_play = (ImageView)view.findViewById(R.id.only_wifi_play);
		// Each view creation stores both "only on Wi-Fi" preferences from mobileUploadAllowed and
		// mobilePlayAllowed, which start as false, so a new fragment stores true: the toggles show "on".
		pre.save_onlyWifi_upload(!mobileUploadAllowed);
		pre.save_onlyWifi_play(!mobilePlayAllowed);
		// The preference flag, not loginData, picks the panel; when logged in with no stored rows,
		// the name and image keep their layout defaults.
		if (pre.get_isLogin()) {
			mine_unlogin_ll.setVisibility(View.GONE);
			mine_login_ll.setVisibility(View.VISIBLE);
			login_out.setVisibility(View.VISIBLE);
			if (loginData.size()>=1) {
				// With three stored rows, index 2 (size 3 minus 1) supplies the name and image.
				mine_nickname_text.setText(loginData.get(loginData.size()-1).getUsername());
				mine_login_img.setImageURI(Uri.parse(loginData.get(loginData.size()-1).getUserImg()));
			}
		}else {
			mine_unlogin_ll.setVisibility(View.VISIBLE);
			mine_login_ll.setVisibility(View.GONE);
			login_out.setVisibility(View.GONE);
		}
		
		mine_unlogin_ll.setOnClickListener(this);
		mine_login_img.setOnClickListener(this);
		only_wifi_upload.setOnClickListener(this);
		only_wifi_play.setOnClickListener(this);
		login_out.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		view.findViewById(R.id.my_join_activity_ll).setOnClickListener(this);
		view.findViewById(R.id.user_protocol_ll).setOnClickListener(this);
		view.findViewById(R.id.about_ll).setOnClickListener(this);
		view.findViewById(R.id.mine_work_text).setOnClickListener(this);
		view.findViewById(R.id.mine_play_record_ll).setOnClickListener(this);
		view.findViewById(R.id.mine_play_attention_ll).setOnClickListener(this);
		view.findViewById(R.id.mine_nickname_edit_img).setOnClickListener(this);
		view.findViewById(R.id.mine_nickname_confrim_bt).setOnClickListener(this);
		
		// Enter key events are consumed so they do nothing in the nickname field; IME actions
		// without a key event return false and get default handling.
		mine_nickname_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		
		// This text stays on screen only if getTotalCacheSize throws, because finally always
		// writes whichever value cacheSize holds.
		String cacheSize = "OMB";
		try {
			cacheSize = DataCleanManager.getTotalCacheSize(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			cache.setText(cacheSize);
		}
		
	}
	
	/**
	 * Builds and shows a two-button alert: bt1 is the positive button and bt2 the negative, each
	 * running its own listener when clicked.
	 */
	private void setDialog(String title,String bt1,String bt2,DialogInterface.OnClickListener bt1Lis,DialogInterface.OnClickListener bt2Lis){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setPositiveButton(bt1, bt1Lis);
		builder.setNegativeButton(bt2, bt2Lis);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isShowKey = false;
		mine_username_ll.setVisibility(View.VISIBLE);
		mine_username_edit_ll.setVisibility(View.GONE);
		showKeyBoard(isShowKey);
		username = mine_nickname_edittext.getText().toString().trim();
		login_out.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_unlogin_ll:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_login_img:
			Intent intent2 = new Intent(getActivity(), HeadPortraitActivity.class);
			intent2.putExtra("title", "title1");
			// Started through the host activity, so the result arrives in the activity's
			// onActivityResult with request code 13.
			getActivity().startActivityForResult(intent2, 13);
			break;
		case R.id.mine_nickname_edit_img:
			// Edit mode swaps the display row for the editor, makes the field focusable and hides
			// the logout button until confirm or onPause.
			isShowKey = true;
			mine_username_ll.setVisibility(View.GONE);
			mine_username_edit_ll.setVisibility(View.VISIBLE);
			mine_nickname_edittext.setFocusable(true);
			mine_nickname_edittext.setFocusableInTouchMode(true);
			login_out.setVisibility(View.GONE);
			
			// The keyboard is requested from a global layout listener, so the field is already
			// visible when it asks. The listener stays registered, so each later layout pass
			// re-applies whatever isShowKey holds then.
			mine_nickname_edittext.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					showKeyBoard(isShowKey);
				}
			});
			
			break;
		case R.id.login_out:
			setDialog("是否要注销登录", "确定", "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Logging out clears the local login, give-up, report and activity tables,
					// then the stored login flags (LoadingActivity reads isLogout) and the shared
					// Common user fields.
					if (DataSupport.findAll(LoginResponse.class).size()>0) {
						DataSupport.deleteAll(LoginResponse.class);
					}
					if (DataSupport.findAll(GiveUpRecord.class).size()>0) {
						DataSupport.deleteAll(GiveUpRecord.class);
					}
					if (DataSupport.findAll(ReportRecord.class).size()>0) {
						DataSupport.deleteAll(ReportRecord.class);
					}
					if (DataSupport.findAll(ActivityEntity.class).size()>0) {
						DataSupport.deleteAll(ActivityEntity.class);
					}
					// The login flag is turned off and the logout flag on before the Common user
					// fields are cleared.
					pre.save_isLogin(false);
					pre.save_isLogout(true);
					Common.init();
					Common.USER_ID = null;
					Common.init();
					Common.isLogin = false;
					Common.init();
					Common.username = null;
					Common.init();
					Common.userHead = null;
					Common.init();
					Common.verifycode = null;
					Common.init();
					Common.ACCESS_TOKEN = null;
					pre.setUpload(false);
					// The panels are switched here directly, without waiting for onResume.
					mine_unlogin_ll.setVisibility(View.VISIBLE);
					mine_login_ll.setVisibility(View.GONE);
					login_out.setVisibility(View.GONE);
				}
			},new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.mine_nickname_confrim_bt:
			// Confirm leaves edit mode the same way onPause does, then sends the trimmed text; an
			// empty string is sent as well.
			isShowKey = false;
			mine_username_ll.setVisibility(View.VISIBLE);
			mine_username_edit_ll.setVisibility(View.GONE);
			showKeyBoard(isShowKey);
			username = mine_nickname_edittext.getText().toString().trim();
			login_out.setVisibility(View.VISIBLE);
			setUsername(username);
			break;
		case R.id.mine_work_text:
			// Network-gated rows only show a toast when NetWorkUtils reports no connection.
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				Intent intent4 = new Intent(getActivity(), MyWorkActivity.class);
				startActivity(intent4);
			}else {
				Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.my_join_activity_ll:
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				// Joined activities also need a login; without one the login screen opens instead.
				if (pre.get_isLogin()) {
					Intent intent7 = new Intent(getActivity(), MyJoinActivity.class);
					startActivity(intent7);
				}else {
					Intent intent7 = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent7);
				}
			}else {
				Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mine_play_attention_ll:
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				Intent intent5 = new Intent(getActivity(), MyAttentionActivity.class);
				// Launched through the host activity with request code 15 (play records use 14),
				// so results go to the activity.
				getActivity().startActivityForResult(intent5, 15);
			}else {
				Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mine_play_record_ll:
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				Intent intent6 = new Intent(getActivity(), PlayRecordActvity.class);
				getActivity().startActivityForResult(intent6, 14);
			}else {
				Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.only_wifi_upload:
			Common.init();
			// mobileUploadAllowed == true means Wi-Fi-only upload is off. Turning it off needs
			// confirmation in a dialog; turning it back on is immediate. When
			// Common.ONLY_WIFI_UPLOAD is false, only the icon is reset and the preference is
			// untouched.
			if (Common.ONLY_WIFI_UPLOAD) {
				if (mobileUploadAllowed) {
					pre.save_onlyWifi_upload(true);
					only_wifi_upload.setBackgroundResource(R.drawable.on);
					mobileUploadAllowed = false;
				}else {
					setDialog("数据量大，请三思", "确定", "取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// On confirmation the preference is stored as false and the icon shows
							// off; cancelling changes nothing.
							pre.save_onlyWifi_upload(false);
							only_wifi_upload.setBackgroundResource(R.drawable.off);
							mobileUploadAllowed = true;
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}else {
				only_wifi_upload.setBackgroundResource(R.drawable.on);
			}
			break;
		case R.id.only_wifi_play:
			Common.init();
			// This follows the same rules as the upload toggle, using mobilePlayAllowed and
			// Common.ONLY_WIFI_PLAY.
			if (Common.ONLY_WIFI_PLAY) {
				if (mobilePlayAllowed) {
					pre.save_onlyWifi_play(true);
					only_wifi_play.setBackgroundResource(R.drawable.on);
					mobilePlayAllowed = false;
				}else {
					setDialog("数据量大，请三思", "确定", "取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pre.save_onlyWifi_play(false);
							only_wifi_play.setBackgroundResource(R.drawable.off);
							mobilePlayAllowed = true;
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}else {
				only_wifi_play.setBackgroundResource(R.drawable.on);
			}
			break;
		case R.id.clear_cache:
			// The progress dialog is kept in a field so the delayed runnable below can dismiss it.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("正在清除缓存...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			// Fresco's disk and memory caches are cleared, then clearCaches clears both together.
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			imagePipeline.clearDiskCaches();
			imagePipeline.clearMemoryCaches();
			imagePipeline.clearCaches();
			try {
				// App cache files are removed by DataCleanManager; any exception is printed and
				// swallowed.
				DataCleanManager.clearAllCache(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// onClick runs on the main thread, so this Handler posts the runnable to the main
				// looper.
				Handler hanlder = new Handler();
				// The dialog is dismissed and the label forced to "0MB" after a fixed 1000 ms, if
				// the fragment is still added. This happens whether or not clearAllCache threw.
				hanlder.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!isAdded()) return; // the screen is gone
						dialog.dismiss();
						cache.setText("0MB");
						Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
					}
				}, 1000);
			}
			break;
		case R.id.about_ll:
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				Intent intent8 = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent8);
			}else {
				Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.user_protocol_ll:
			// The user protocol opens without a network check, unlike the other info rows.
			Intent intent9 = new Intent(getActivity(), UserProtocolActivity.class);
			startActivity(intent9);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only request code 1 with RESULT_OK is handled. It turns the "url" extra into message 119
		// on the same handler, so data must be non-null in that case.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Message msg = new Message();
				msg.what = 119;
				msg.obj = data.getStringExtra("url");
				handler.sendMessage(msg);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Built with the no-arg constructor, so it binds to the looper of the thread that creates the
	 * fragment. Message 119 carries a file name appended to MyApplication.ZIP_PIC_PATH, e.g. obj
	 * "a.jpg" gives ZIP_PIC_PATH + "a.jpg"; other what values are ignored.
	 */
	public Handler handler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 119:
                	setUserFace(MyApplication.ZIP_PIC_PATH+msg.obj.toString());
                    break;
            }
        };
        
    };
    
    /**
     * Sends the nickname for Common.USER_ID with method name "user.alterNickName" and parses the
     * JSON reply into UserInfoUpdataEntity. Code 0 reports success pending review, and a transport
     * error gives a failure toast. UnsupportedEncodingException is thrown synchronously by
     * setUserName, before any request completes.
     */
    private void setUsername(String username){
    	try {
			Common.init();
			uploadNickRetrofit.setUserName("paike", "user.alterNickName", Common.USER_ID, username, new NetInterface.NetStringListener() {
				
				@Override
				public void onResponse(String response) {
					UserInfoUpdataEntity userInfoUpdataEntity = MyApplication.getGson().fromJson(response, UserInfoUpdataEntity.class);
					if (userInfoUpdataEntity.getCode() == 0) {
						Toast.makeText(getActivity(), "昵称修改成功,审核后重新登录即可显示",Toast.LENGTH_SHORT).show();
					}else if(userInfoUpdataEntity.getCode() == -100 || userInfoUpdataEntity.getCode() == -101 || userInfoUpdataEntity.getCode() == -102 || userInfoUpdataEntity.getCode() == -103 || userInfoUpdataEntity.getCode() == -104 || userInfoUpdataEntity.getCode() == -198 || userInfoUpdataEntity.getCode() == -200 || userInfoUpdataEntity.getCode() == -201 || userInfoUpdataEntity.getCode() == -204){
						Toast.makeText(getActivity(), "网络或服务器出现问题，请您稍后再试",Toast.LENGTH_SHORT).show();
					}else if (userInfoUpdataEntity.getCode() == -199) {
						Toast.makeText(getActivity(), "昵称不符合要求，请重新尝试",Toast.LENGTH_SHORT).show();
					}else if (userInfoUpdataEntity.getCode() == -203) {
						Toast.makeText(getActivity(), "昵称重复，请重新尝试",Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onErrorResponse() {
					Toast.makeText(getActivity(), "修改昵称失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(getActivity(), "修改昵称失败", Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Wraps the path in a File with no existence check and uploads it for Common.USER_ID as
     * "user.alterUserFace". Code 0 means success pending review; any other code, or a transport
     * error, shows the failure toast.
     */
    private void setUserFace(String filePath){
    	File file = new File(filePath);
    	Common.init();
    	uploadNickRetrofit.setUserFace(file, "paike", "user.alterUserFace", Common.USER_ID, new NetInterface.NetStringListener() {
			
			@Override
			public void onResponse(String response) {
				UserInfoUpdataEntity userInfoUpdataEntity = MyApplication.getGson().fromJson(response, UserInfoUpdataEntity.class);
				if (userInfoUpdataEntity.getCode() == 0) {
					Toast.makeText(getActivity(), "头像修改成功,审核后重新登录即可显示",Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity(), "修改头像失败",Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onErrorResponse() {
				Toast.makeText(getActivity(), "修改头像失败", Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// pre is set only in initView, so this guard skips the refresh until a view has been
    	// created.
    	if (pre != null) {
    		if (pre.get_isLogin()) {
    			mine_unlogin_ll.setVisibility(View.GONE);
    			mine_login_ll.setVisibility(View.VISIBLE);
    			login_out.setVisibility(View.VISIBLE);
    			
    			// The rows are re-read on each resume so a login finished in another activity
    			// shows here when the user returns.
    			loginData = DataSupport.findAll(LoginResponse.class);
    			if (loginData.size()>=1) {
    				mine_nickname_text.setText(loginData.get(loginData.size()-1).getUsername());
    				mine_login_img.setImageURI(Uri.parse(loginData.get(loginData.size()-1).getUserImg()));
    			}
    		}else {
    			mine_unlogin_ll.setVisibility(View.VISIBLE);
    			mine_login_ll.setVisibility(View.GONE);
    			login_out.setVisibility(View.GONE);
    		}
		}
    }
    
    /**
     * 隐藏或显示虚拟键盘
     * @param isShow 
     */
    public void showKeyBoard(boolean isShow){
    	// Needs the fragment attached, because getActivity supplies the system service; hiding
    	// uses the editor's window token.
    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
    	if(isShow){
    	    imm.showSoftInput(mine_nickname_edittext, 0);    //显示键盘
    	}
    	else{
    	    imm.hideSoftInputFromWindow(mine_nickname_edittext.getWindowToken(), 0); //隐藏键盘
    	}
    }

}
