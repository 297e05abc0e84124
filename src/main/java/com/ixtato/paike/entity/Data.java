package com.ixtato.paike.entity;

/**
 * Payload of an upload reply: the video uuid.
 */
public class Data {
	private String uuid;

	public String getUuid() {
		return uuid;
	}
}
