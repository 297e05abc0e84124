/*
 * Stores what is needed to restart one upload: the local video path, upload token, video uuid,
 * type, owning user id and a parameter map.
 */
package com.ixtato.paike.entity;

import org.litepal.crud.DataSupport;

import java.util.Map;

/**
 * A pending video upload of a user (LitePal row), kept until the upload succeeds so that it can be
 * resumed.
 */
public class UpLoadEntiy extends DataSupport {
	private Map<String, String> upload_param;
	private String videoPath;
	private String uploadToken;
	private String uuid;
	private String type;
	/**
	 * Ties the row to the user it belongs to.
	 */
	private String userId;

	public Map<String, String> getUpload_param() {
		return upload_param;
	}

	/**
	 * Setters change only this object; the stored row changes once the caller saves it through
	 * DataSupport.
	 */
	public void setUpload_param(Map<String, String> upload_param) {
		this.upload_param = upload_param;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getUploadToken() {
		return uploadToken;
	}

	public void setUploadToken(String uploadToken) {
		this.uploadToken = uploadToken;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
