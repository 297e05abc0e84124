/*
 * Drives the "Mine" tab: it shows login state, works count, avatar and cache size, and turns taps
 * on each row into navigation, settings changes or a logout. onCreateView inflates once and calls
 * initView, which binds views, measures the picture cache and reads the upload preference;
 * onResume refreshes login-dependent text each time the tab returns. Logout and Wi-Fi changes go
 * through createDialog, whose confirm button posts a message code back to handler, and handler
 * does the work. Logout state lives in the static fields of Common, so changes here are seen by
 * every other screen.
 */
package com.ixtato.paike.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.UploadErrorInfo;
import com.ixtato.paike.entity.UploadOP;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.FileService;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.service.VideoService;
import com.ixtato.paike.util.DialogUtil;
import com.ixtato.paike.util.FileUtils;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.util.ToastUtils;
import com.ixtato.paike.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的
 */
@SuppressLint("NewApi")
public class MyFragment extends Fragment implements View.OnClickListener {

	private View view;
	private CircleImageView userface;// 用户头像
	private TextView username;// 用户名
	private RelativeLayout my_partin;// 已参与
	private RelativeLayout my_attention;// 我关注的
	private RelativeLayout clear_Cache;// 清除缓存
	private RelativeLayout about;// 关于
	private RelativeLayout tel;// 电话
	private RelativeLayout my_scan;// 我的扫描
	private Button wifi_set;// wifi设置
	/**
	 * Loading dialog reused by both logout and cache clearing; each run overwrites it before its
	 * delayed dismiss.
	 */
	private ProgressDialog dialog;
	private AlertDialog logout_dialog;
	private TextView tishi_tv;
	private Button bt_cancle;
	private Button bt_commit;
	
	private FileService service;
	private HttpApi http;
	private VideoService videoService;
	private PreferencesService preService;
	
	/**
	 * Message codes shared by handler and createDialog; the confirm button posts the flag it was
	 * built with.
	 */
	private static final int LOGOUT = 10101;// 注销
	private static final int IS_HAVE_DOWNLOAD = 10102;//正在上传
	private static final int WIFISET = 10103;//wifi设置
	
	private LinearLayout my_works;// 我制作的
	private TextView my_works_num;//作品数字
	private LinearLayout ll_works;//有无本地作品

	private TextView login_or_exit;//注销/登录
	private LinearLayout login_user;//登录布局
	private LinearLayout unlogin_user;//未登录布局
	
	/**
	 * Picture folder under external storage, set in initView; the clear-cache branch deletes it.
	 */
	private File file;
	private TextView Cache;
	
	/**
	 * In-memory copy of the saved upload preference, kept in step with preService so onClick knows
	 * which way the toggle goes.
	 */
	private boolean wifi_upload;
	
	/**
	 * Runs on the thread that built the fragment, so all UI updates here happen on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGOUT:
				// When logged out, the same message just opens the login screen.
				if (Common.isLogin) {
					dialog = DialogUtil.createLoadingDialog(getActivity(), handler, "正在注销...");
					dialog.show();
					// The reset runs 1000 ms later so the loading dialog is visible; it does not
					// check isAdded, so getActivity() may be used after the fragment is gone.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Common.isLogin=false;
							Common.userHead=null;
							Common.username="未登录";
							Common.isLogout=true;
							preService.save_isLogout(true);
							ToastUtils.show(getActivity(), "注销成功");
							login_user.setVisibility(View.GONE);
							unlogin_user.setVisibility(View.VISIBLE);
							login_or_exit.setText("登   录");
							CookieManager.getInstance().removeAllCookie();
							Common.unlogin_attention_ac.clear();
							Common.attention_acEntityList.clear();
							Common.unlogin_vedioEntityList.clear();
							videoService.deleteAll();
							Common.playLog_VedioEntityList.clear();
							// One timestamp is shared by every upload failed in this logout.
							long errorTime = System.currentTimeMillis();
							// 注销时，未完成的上传视频改成上传失败
							for(UploadOP op : Common.uploadList){
								service.delete(op.getUuid());
								UploadErrorInfo info = new UploadErrorInfo(op.getUuid(), ""+errorTime);
								service.saveError(info);
								op.cancelUpload();
								
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("uuid", "" + op.getUuid()));
								params.add(new BasicNameValuePair("userSeqId", Common.USER_ID));
								params.add(new BasicNameValuePair("verifycode", Common.verifycode));
								params.add(new BasicNameValuePair("state", "failed"));
								http.VideoStateModify(getActivity(), params, null);
							}
							// Cleared only after the loop; clearing first would leave nothing to
							// mark failed.
							Common.uploadList.clear();
							
							dialog.dismiss();
						}
					}, 1000);		
				} else {
					getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
				}
				break;
			case WIFISET:
				// Reached only from the confirm button of the WIFISET dialog, so switching the
				// preference off always needs a confirmation.
				preService.save_wifiSetting(false);
				wifi_set.setBackgroundResource(R.drawable.off);
				wifi_upload=false;
				break;
			case IS_HAVE_DOWNLOAD:
				// Checks the list again and stops at the first uploading or paused entry, so one
				// message opens at most one confirmation; an empty list shows nothing.
				if(Network.checkNetWork(getActivity())){
					if(Common.uploadList.size()>0){
						for (int i = 0; i <Common.uploadList.size(); i++) {
							if(Common.uploadList.get(i).getUploadState().equals(Common.isUploading) 
									|| Common.uploadList.get(i).getUploadState().equals(Common.uploadPause)){
								createDialog(getActivity(), handler,LOGOUT, "您的作品正在上传，确定要注销吗？");
								break;
							}
							
						}					
					}
				}else{
					ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
				}
				break;
			default:
				break;
			}
		}
	};
	
	// 关于图片加载
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across calls, so a second onCreateView reuses it, but initView still
		// runs again and rebinds every field and listener.
		if (view == null) {
			view = inflater.inflate(R.layout.mine_fragment, null, false);
		}
		initView();
		// Created after initView; the handler and click paths reach these objects only after a
		// user action, by which time they exist.
		http = new HttpApi();
		service=new FileService(getActivity());
		return view;
	}

	/**
	 * Binds views and sets the login layout, cache label and Wi-Fi toggle from current state.
	 */
	private void initView() {
		videoService = new VideoService(getActivity());
		login_or_exit=(TextView) view.findViewById(R.id.login_or_exit);
		login_user=(LinearLayout) view.findViewById(R.id.login_user);
		unlogin_user=(LinearLayout) view.findViewById(R.id.Unlogin_user);
		if(Common.isLogin){
			login_or_exit.setText("注  销");
			unlogin_user.setVisibility(View.GONE);
			login_user.setVisibility(View.VISIBLE);
		}else{
			login_or_exit.setText("登  录");
			login_user.setVisibility(View.GONE);
			unlogin_user.setVisibility(View.VISIBLE);
		}
		ll_works=(LinearLayout) view.findViewById(R.id.ll_works);
		username=(TextView) view.findViewById(R.id.username);
		userface=(CircleImageView) view.findViewById(R.id.userface);
		my_partin=(RelativeLayout) view.findViewById(R.id.my_partin);
		clear_Cache=(RelativeLayout) view.findViewById(R.id.clear_Cache);
		my_attention=(RelativeLayout) view.findViewById(R.id.my_attention);
		about=(RelativeLayout) view.findViewById(R.id.about);
		tel=(RelativeLayout) view.findViewById(R.id.tel);
		my_scan=(RelativeLayout) view.findViewById(R.id.my_scan);
		my_works = (LinearLayout) view.findViewById(R.id.my_works);
		Cache=(TextView) view.findViewById(R.id.Cache);
		wifi_set = (Button) view.findViewById(R.id.wifi_set);

		wifi_set.setOnClickListener(this);
		login_or_exit.setOnClickListener(this);
		my_partin.setOnClickListener(this);
		my_works.setOnClickListener(this);
		my_attention.setOnClickListener(this);
		my_scan.setOnClickListener(this);
		clear_Cache.setOnClickListener(this);
		tel.setOnClickListener(this);
		about.setOnClickListener(this);		

		my_works_num = (TextView) view.findViewById(R.id.my_works_num);
		//清除缓存
		file = new File(Environment.getExternalStorageDirectory() + "/Paike_Pictures");
		try {
			long size=  FileUtils.getFileSize(file); 
			cacheSize= FileUtils.FormetFileSize(size);
			// Sizes below one MB are shown as "0MB": a formatted size such as "512B" matches the
			// digit-then-B pattern and "300KB" contains "KB", but "1.5MB" is kept because "M"
			// stands before the "B".
			if (cacheSize.equals(".00B")||cacheSize.equals("0B")||cacheSize.contains("KB")||cacheSize.matches(".*\\dB")) {
				cacheSize="0MB";
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs even if sizing threw, so the label always gets the current cacheSize.
			Cache.setText(cacheSize);
		}
		//wifi设置
		preService = new PreferencesService(getActivity());
		wifi_upload = preService.getPerferences_wifiSetting();
		if(wifi_upload){
			wifi_set.setBackgroundResource(R.drawable.on);
		}else{
			wifi_set.setBackgroundResource(R.drawable.off);
		}

		
	}
	
	/**
	 * True if any upload is uploading or paused; an empty list gives false.
	 */
	private boolean hasActiveUpload() {
		for (UploadOP op : Common.uploadList) {
			if (op.getUploadState().equals(Common.isUploading)
					|| op.getUploadState().equals(Common.uploadPause)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the default avatar for the loading stub, an empty URI and failures, and caches in
	 * memory and on disk.
	 */
	private void initOptions(){
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_user)
		.showImageForEmptyUri(R.drawable.default_user)
		.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
		.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
		
	}

	@Override
	public void onResume() {
		/** 获取参与的活动条数 */
		super.onResume();
		// This local instance hides the field of the same name.
		PreferencesService preService = new PreferencesService(getActivity());
		String works_num = preService.get_works_num();
		if(Common.isLogin){
			login_or_exit.setText("注  销");
			unlogin_user.setVisibility(View.GONE);
			login_user.setVisibility(View.VISIBLE);
		}else{
			login_or_exit.setText("登  录");
			login_user.setVisibility(View.GONE);
			unlogin_user.setVisibility(View.VISIBLE);
		}
		// With no saved count, zero is shown.
		if (works_num != null) {
			my_works_num.setText("您已参与了" + works_num + "次活动");
		} else {
			my_works_num.setText("您已参与了0次活动");
		}

		// The avatar loads only when a URL is set; otherwise the view keeps its current image.
		if (Common.userHead != null) {
			imageLoader.displayImage( Common.userHead, userface, options, animateFirstListener);
		}
		if(Common.isLogin){
			username.setText(Common.username);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 注销/登录
		case R.id.login_or_exit:
			if(Common.isLogin){
				// One IS_HAVE_DOWNLOAD is sent per uploading or paused entry. Each message reopens
				// the dialog, replacing the previous one, so only one remains. If nothing is
				// uploading or paused, the plain logout confirmation is shown.
				if(hasActiveUpload()){
					for (int i = 0; i <Common.uploadList.size(); i++) {
						if(Common.uploadList.get(i).getUploadState().equals(Common.isUploading)){
							handler.sendEmptyMessage(IS_HAVE_DOWNLOAD);
						}else if(Common.uploadList.get(i).getUploadState().equals(Common.uploadPause)){
							handler.sendEmptyMessage(IS_HAVE_DOWNLOAD);
						}
					}					
				}else{
					if(Network.checkNetWork(getActivity())){
						createDialog(getActivity(), handler,LOGOUT, "确认要注销吗？");
					}else{
						ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
					}
				}
				
			}else{
				getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
			}
			
			
			break;
			// 我的作品
		case R.id.my_works:
			// My works and participation need both network and login; without login the login
			// screen opens instead.
			if(Network.checkNetWork(getActivity())){
				if(Common.isLogin){
					getActivity().startActivity(new Intent(getActivity(),MyWorksActivity.class));
				}else{
					getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
				}
			}else{
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			
			
			break;
		// 我参与的
		case R.id.my_partin:
			if(Network.checkNetWork(getActivity())){
				if(Common.isLogin){
					getActivity().startActivity(new Intent(getActivity(),MyParticipationActivity2.class));
				}else{
					getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
				}
			}else{
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			
			break;
		// 我关注的
		case R.id.my_attention:
			// Attention needs only the network, not a login.
			if(Network.checkNetWork(getActivity())){
				getActivity().startActivity(new Intent(getActivity(),MyAttentionActivty.class));
			}else{
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			
			break;

		case R.id.my_scan:// 我的扫描
			if(Network.checkNetWork(getActivity())){
				// Started through the host activity with request code 1000001, so the result
				// reaches the activity's onActivityResult, not this fragment; the cast requires
				// the host to be MainActivity.
				getActivity().startActivityForResult(new Intent((MainActivity) getActivity(), MyScanActivity.class), 1000001);
			}else{
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			
			break;

		case R.id.wifi_set:// wifi设置
			// Turning the option on is immediate; turning it off waits for the WIFISET
			// confirmation.
			if(wifi_upload){
				createDialog(getActivity(), handler,
						WIFISET, "数据量大，请三思");
			}else{
				preService.save_wifiSetting(true);
				wifi_set.setBackgroundResource(R.drawable.on);
				wifi_upload=true;
			}
			
			
			
			break;
		case R.id.clear_Cache:// 清除缓存
			// Deletes the picture folder and the ImageLoader memory and disk caches. Exceptions
			// are swallowed. After 1000 ms, if the fragment is still added, the dialog closes and the
			// label reads 0MB, whether or not deletion succeeded.
			dialog = DialogUtil.createLoadingDialog(getActivity(), handler, "正在清除缓存...");
			dialog.show();
			try {  
				if (file.exists()) {
					FileUtils.deleteAllFiles(file);
				} 
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();

			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!isAdded()) return; // the screen is gone
						dialog.dismiss();
						Cache.setText("0MB");
						ToastUtils.show(getActivity(), "清除成功");						
					}
				}, 1000);	
			}			
			break;
		case R.id.about:// 关于
			if(Network.checkNetWork(getActivity())){
				getActivity().startActivity(new Intent(getActivity(),AboutActivity.class));
			}else{
				ToastUtils.show(getActivity(), "网络不给力，请检查后重试");
			}
			
			break;
		case R.id.tel:// 电话
			// Phone dialog is opened through DialogUtil with no handler.
			DialogUtil.createTelDialog(getActivity(), null, "010-55550123", "010-55550123");
			break;
		}
	}
	/**
	 *  图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so all instances share it; it grows by one for each distinct
		 * URI and is never cleared here.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI in this process fades in over 500 ms;
				// later loads appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * 显示确认对话框，确认后向handler发送flag对应的消息
	 */
	public void createDialog(final Context context, final Handler handler, final int flag, String message) {
		// With a null context nothing is shown and no message is ever sent.
		if (context != null) {
			// An open dialog is closed first, so repeated calls leave exactly one dialog on
			// screen.
			if (logout_dialog != null && logout_dialog.isShowing()) {
				logout_dialog.dismiss();
			}
			logout_dialog = new AlertDialog.Builder(context).create();
			// Not cancelable, so only the two buttons close it.
			logout_dialog.setCancelable(false);
			// The custom layout is set after show(), when the dialog has built its default
			// content, so the layout replaces it.
			logout_dialog.show();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View currentView = inflater.inflate(R.layout.dialog_view, null);
			Window window = logout_dialog.getWindow();
			window.setContentView(currentView);
			bt_cancle = (Button)currentView.findViewById(R.id.bt_cancle);
			bt_commit = (Button)currentView.findViewById(R.id.bt_commit);
			// Other flags keep the button labels from the layout.
			if(flag==LOGOUT){
				bt_cancle.setText("否");
				bt_commit.setText("是");
			}else if(flag==WIFISET){
				bt_cancle.setText("取消");
				bt_commit.setText("确定");
			}
			
			tishi_tv = (TextView)currentView.findViewById(R.id.tishi_tv);
			tishi_tv.setText(message);
			bt_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout_dialog.dismiss();
				}
			});
			bt_commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only LOGOUT and WIFISET post a message; any other flag just closes the
					// dialog.
					if(flag==LOGOUT){
						handler.sendEmptyMessage(LOGOUT);
					}
					if(flag==WIFISET){
						handler.sendEmptyMessage(WIFISET);
					}
					logout_dialog.dismiss();
				}
			});
		}
	}
	
	
	
	/**
	 * Filled by initView and shown on the cache label; it stays null until sizing succeeds.
	 */
	private String cacheSize;

	
}
