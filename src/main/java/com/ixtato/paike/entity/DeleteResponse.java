package com.ixtato.paike.entity;

/**
 * Reply of a play record deletion.
 */
public class DeleteResponse {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
