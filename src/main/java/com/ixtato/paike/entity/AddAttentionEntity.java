/*
 * Holds a follow or unfollow reply; code is a string here, so compare it as text.
 */
package com.ixtato.paike.entity;

/**
 * Reply of follow / unfollow.
 */
public class AddAttentionEntity {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
