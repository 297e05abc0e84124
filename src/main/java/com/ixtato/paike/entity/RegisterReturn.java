package com.ixtato.paike.entity;

/**
 * Reply of the e-mail registration: errtype "0" is success.
 */
public class RegisterReturn {
	private String errtype;

	public String getErrtype() {
		return errtype;
	}
}
