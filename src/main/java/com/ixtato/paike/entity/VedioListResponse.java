/*
 * Holds a video list reply: code and msg as strings and VedioEntity items, null when absent.
 */
package com.ixtato.paike.entity;

import java.util.List;

/**
 * Reply of a video list.
 */
public class VedioListResponse {
	private String code;
	private String msg;
	private List<VedioEntity> data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<VedioEntity> getData() {
		return data;
	}
}
