package com.ixtato.paike.entity;

/**
 * Reply of the follow state: msg "1" following, "0" not.
 */
public class AcStateResponse {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
