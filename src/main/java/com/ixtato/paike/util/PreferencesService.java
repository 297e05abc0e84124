/*
 * Wraps the app's private SharedPreferences file "Paike" with getters and setters for settings and
 * session state. Each method reopens the file through the stored Context. Each setter writes one
 * key and commits it synchronously. Getters return a fixed default when the key is absent, and
 * save_attention_id reads the current list before appending to it.
 */
package com.ixtato.paike.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesService {
	/**
	 * Used for every lookup; getSharedPreferences with the same name returns the same file
	 * whatever Context is passed.
	 */
	private Context context;

	public PreferencesService(Context context) {
		this.context = context;
		
	}
	/**
	 * 保存当前已存作品数量
	 * 
	 * @param data
	 */
	public void save_worksNum(int data) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("works_num", data);
		// commit writes before returning, so it blocks the calling thread; every setter here does
		// the same.
		editor.commit();
	}
	/**
	 * 获取当前已存作品数量
	 * 
	 * @return
	 */
	public int get_worksNum() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Returns 1023 until save_worksNum has stored a value.
		return preferences.getInt("works_num",
				1023);
	}
	
	

	/**
	 * 用户信息
	 */
	public void save_user_info(String info, String data) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(info, data);
		editor.commit();
	}

	public String get_user_info(String info) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Returns null when the key was never saved.
		return preferences.getString(info, null);
	}

	/**
	 * A key stored by this overload must be read with get_user_info_, which returns 0 when the key
	 * is absent. SharedPreferences does not convert types, so reading it with get_user_info throws
	 * ClassCastException.
	 */
	public void save_user_info(String info, long data) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(info, data);
		editor.commit();
	}

	public long get_user_info_(String info) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		return preferences.getLong(info, 0);
	}

	
	//WIFI重新上传设置
	public void save_wifiSetting(boolean wifi_upload) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("wifi_upload", wifi_upload);
		editor.commit();
	}

	public boolean getPerferences_wifiSetting() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Defaults to true, so Wi-Fi re-upload is on until it is saved as false.
		return preferences.getBoolean("wifi_upload", true);
	}

	//我的作品个数
	public void save_works_num(String my_works_num) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("my_works_num", my_works_num);
		editor.commit();
	}

	public String get_works_num() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		return preferences.getString("my_works_num", null);
	}
	
	//当前用户
	public void save_user(String user) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The same "username" key can also be written through save_user_info.
		editor.putString("username", user);
		editor.commit();
	}

	public String get_username() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		return preferences.getString("username", null);
	}
	
	//追加保存关注id，以分号分隔
	public void save_attention_id(String attention_id) {
		String ids=null;
		if (getPerferences_attention_id()==null||getPerferences_attention_id().equals("")) {
			ids=attention_id;
		}else{
			ids=getPerferences_attention_id()+";"+attention_id;
		}
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("attention_id", ids);
		editor.commit();
	}

	public String getPerferences_attention_id() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		return preferences.getString("attention_id", null);
	}
	
	//上传状态保存
	public boolean isUpload() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		return preferences.getBoolean("isUpload", false);
	}

	public void setUpload(boolean isUpload) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isUpload", isUpload);
		editor.commit();
	}
	//登录标志
	public void save_Login_Flag(String login_flag) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("login_flag", login_flag);
		editor.commit();
	}

	public String get_Login_Flag() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Defaults to an empty string, not null.
		return preferences.getString("login_flag", "");
	}
	//登录状态
	public void save_isLogin(boolean isLogin) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isLogin", isLogin);
		editor.commit();
	}

	public boolean get_isLogin() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Defaults to false; LoginUtils writes true once the profile fetch succeeds.
		return preferences.getBoolean("isLogin", false);
	}
	//注销标志
	public void save_isLogout(boolean isLogout) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isLogout", isLogout);
		editor.commit();
	}

	public boolean get_isLogout() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Defaults to false: a stored session may be restored until the user logs out.
		return preferences.getBoolean("isLogout", false);
	}
	//是否是勾选版本更新
	public void save_isCheck(boolean isCheck) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isCheck", isCheck);
		editor.commit();
	}

	public boolean get_isCheck() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Defaults to false when never saved.
		return preferences.getBoolean("isCheck", false);
	}
	//保存版本号
	public void saveVerson(String verson) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("verson", verson);
		editor.commit();
	}
	public String getVerson() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Reads the key spelled "verson", as saveVerson writes it, and defaults to an empty
		// string.
		return preferences.getString("verson", "");
	}
	
	//移动网络下播放
	public void save_onlyWifi_play(boolean isOnlyWifiPlay) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isOnlyWifiPlay", isOnlyWifiPlay);
		editor.commit();
	}
	
	public boolean getIsOnlyWifiPlay() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Defaults to true when never saved.
		return preferences.getBoolean("isOnlyWifiPlay", true);
	}
//移动网络下上传
	public void save_onlyWifi_upload(boolean isOnlyWifiUpload) {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isOnlyWifiUpload", isOnlyWifiUpload);
		editor.commit();
	}
	
	public boolean getIsOnlyWifiUpload() {
		SharedPreferences preferences = context
				.getSharedPreferences("Paike",
						context.MODE_PRIVATE);
		// Defaults to true when never saved.
		return preferences.getBoolean("isOnlyWifiUpload", true);
	}
	
}
