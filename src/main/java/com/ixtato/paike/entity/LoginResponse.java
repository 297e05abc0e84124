package com.ixtato.paike.entity;

import org.litepal.crud.DataSupport;

/**
 * The login session: parsed from the OAuth reply (access_token, user_id) and kept as the
 * LitePal row with id 1, together with verifycode, name, avatar and the login flag.
 */
public class LoginResponse extends DataSupport {
	private int id;
	private String access_token;
	private String user_id;
	private String verifycode;
	private String username;
	private String userImg;
	private boolean isLogin;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
