/*
 * One video row used both for list replies and for local LitePal storage; it pairs the video uuid
 * with its iid and uid, titles, images, time_span and state.
 */
package com.ixtato.paike.entity;

import org.litepal.crud.DataSupport;

/**
 * A video item of a list or of the play record; also a LitePal row. All values are strings as the server sends them.
 */
public class VedioEntity extends DataSupport {
	private String uuid;
	private String iid;
	private String uid;
	private String title;
	private String active_title;
	private String username;
	private String img;
	private String time_span;
	private String user_img;
	/**
	 * Any string the server sends; no set of values is enforced here.
	 */
	private String state;

	public String getUuid() {
		return uuid;
	}

	/**
	 * Setters only change this object; a stored row is updated when the caller saves it through
	 * DataSupport.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActive_title() {
		return active_title;
	}

	public void setActive_title(String active_title) {
		this.active_title = active_title;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTime_span() {
		return time_span;
	}

	public void setTime_span(String time_span) {
		this.time_span = time_span;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
