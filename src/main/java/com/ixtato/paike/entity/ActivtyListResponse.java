/*
 * Holds an activity list reply as int code, message and activities; data stays null when absent.
 */
package com.ixtato.paike.entity;

import java.util.List;

/**
 * Reply of an activity list.
 */
public class ActivtyListResponse {
	private int code;
	private String msg;
	private List<ActivityEntity> data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<ActivityEntity> getData() {
		return data;
	}
}
