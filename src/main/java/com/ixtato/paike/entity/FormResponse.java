package com.ixtato.paike.entity;

/**
 * Reply of a form submission.
 */
public class FormResponse {
	private String code;

	public String getCode() {
		return code;
	}
}
