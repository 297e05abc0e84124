/*
 * Pairs an upload uuid with the time the upload failed. The error task fills that time with
 * System.currentTimeMillis() as a decimal string before saving it through FileService.
 */
package com.ixtato.paike.entity;

public class UploadErrorInfo {
	private String uuid;
	private String uploadErrorTime;

	public UploadErrorInfo(String uuid, String uploadErrorTime) {
		this.uuid = uuid;
		this.uploadErrorTime = uploadErrorTime;
	}

	public UploadErrorInfo() {
		super();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUploadErrorTime() {
		return uploadErrorTime;
	}

	public void setUploadErrorTime(String uploadErrorTime) {
		this.uploadErrorTime = uploadErrorTime;
	}
}
