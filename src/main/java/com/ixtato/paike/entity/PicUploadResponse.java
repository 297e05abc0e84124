package com.ixtato.paike.entity;

/**
 * Reply of an image upload: code "200" and the image URL in params.
 */
public class PicUploadResponse {
	private String code;
	private String params;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getParams() {
		return params;
	}

	public String getMsg() {
		return msg;
	}
}
