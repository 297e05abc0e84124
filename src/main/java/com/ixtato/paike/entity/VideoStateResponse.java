package com.ixtato.paike.entity;

/**
 * Reply of a video state change.
 */
public class VideoStateResponse {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
