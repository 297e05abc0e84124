package com.ixtato.paike.entity;

/**
 * Reply of the OAuth bind: errorCode "0" is success.
 */
public class OauthBindEntity {
	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}
}
