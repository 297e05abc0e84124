package com.ixtato.paike.entity;

/**
 * Reply of a like.
 */
public class GiveUpEntity {
	private String status;

	public String getStatus() {
		return status;
	}
}
