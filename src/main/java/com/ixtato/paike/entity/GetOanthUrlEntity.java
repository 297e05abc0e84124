package com.ixtato.paike.entity;

/**
 * Reply with the OAuth bind URL.
 */
public class GetOanthUrlEntity {
	private String url;

	public String getUrl() {
		return url;
	}
}
