/*
 * Plain holder for one upload record. Every field is a String, progress and state included. The
 * full constructor fills all eleven fields, and the no-argument constructor with setters lets
 * callers build a record one field at a time. The class has no behaviour of its own, so any
 * parsing or validation of these values happens wherever the record is read.
 */
package com.ixtato.paike.entity;

public class UploadInfo {
	private String uuid;
	private String uploadFilepath;
	/**
	 * Progress is kept as text. UploadOP stores its whole-percent value through
	 * FileService.update_progress as progress+"", for example "25".
	 */
	private String currentProgress;
	private String uploadToken;
	private String eid;
	private String video_duration;
	private String pic_url;
	/**
	 * upload_state and form_state are free strings here. The upload tasks write Common.uploadPause
	 * and Common.formSuccess through FileService.update for the same uuid.
	 */
	private String upload_state;
	private String form_state;
	private String title;
	private String actitle;

	public UploadInfo() {
		super();
	}

	public String getUuid() {
		return uuid;
	}

	public String getActitle() {
		return actitle;
	}

	public void setActitle(String actitle) {
		this.actitle = actitle;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets every field.
	 */
	public UploadInfo(String uuid, String uploadFilepath,
			String currentProgress, String uploadToken, String eid,
			String video_duration, String pic_url, String upload_state,
			String form_state, String title, String actitle) {
		super();
		this.title = title;
		this.actitle = actitle;
		this.uuid = uuid;
		this.uploadFilepath = uploadFilepath;
		this.currentProgress = currentProgress;
		this.uploadToken = uploadToken;
		this.eid = eid;
		this.video_duration = video_duration;
		this.pic_url = pic_url;
		this.upload_state = upload_state;
		this.form_state = form_state;
	}

	public String getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(String currentProgress) {
		this.currentProgress = currentProgress;
	}

	public String getUploadFilepath() {
		return uploadFilepath;
	}

	public void setUploadFilepath(String uploadFilepath) {
		this.uploadFilepath = uploadFilepath;
	}

	public String getUploadToken() {
		return uploadToken;
	}

	public void setUploadToken(String uploadToken) {
		this.uploadToken = uploadToken;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getVideo_duration() {
		return video_duration;
	}

	public void setVideo_duration(String video_duration) {
		this.video_duration = video_duration;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getUpload_state() {
		return upload_state;
	}

	public void setUpload_state(String upload_state) {
		this.upload_state = upload_state;
	}

	public String getForm_state() {
		return form_state;
	}

	public void setForm_state(String form_state) {
		this.form_state = form_state;
	}
}
