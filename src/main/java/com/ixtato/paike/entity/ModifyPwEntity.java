package com.ixtato.paike.entity;

/**
 * Reply of the password reset: errtype "0" is success.
 */
public class ModifyPwEntity {
	private String errtype;

	public String getErrtype() {
		return errtype;
	}
}
