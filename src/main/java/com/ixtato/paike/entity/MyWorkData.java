/*
 * Read-only holder of one work; every field, counts and times included, is a string, so callers
 * parse upcount or uploadtime themselves.
 */
package com.ixtato.paike.entity;

/**
 * One of a user's works (my/video, video/getUserVideo).
 */
public class MyWorkData {
	private String uuid;
	private String title;
	private String thumbpath;
	private String uploadtime;
	private String upcount;

	public String getUuid() {
		return uuid;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbpath() {
		return thumbpath;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public String getUpcount() {
		return upcount;
	}
}
