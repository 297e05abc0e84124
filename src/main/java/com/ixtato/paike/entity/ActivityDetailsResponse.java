/*
 * Holds a parsed reply of an int code, a message string and one ActivityEntity in data, and
 * exposes them through getters only.
 */
package com.ixtato.paike.entity;

/**
 * Reply of the activity details.
 */
public class ActivityDetailsResponse {
	private int code;
	private String msg;
	private ActivityEntity data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ActivityEntity getData() {
		return data;
	}
}
