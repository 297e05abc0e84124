package com.ixtato.paike.entity;

/**
 * Reply of a nickname or avatar change: 0 ok, negative on error.
 */
public class UserInfoUpdataEntity {
	private int code;

	public int getCode() {
		return code;
	}
}
