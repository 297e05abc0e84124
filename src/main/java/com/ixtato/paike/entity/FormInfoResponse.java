package com.ixtato.paike.entity;

/**
 * Reply of an entry form request.
 */
public class FormInfoResponse {
	private FormInfo body;

	public FormInfo getBody() {
		return body;
	}
}
