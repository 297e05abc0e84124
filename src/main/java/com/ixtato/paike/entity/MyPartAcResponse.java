/*
 * Holds the participation reply: a message and its MyPartEntity records; it carries no code field.
 */
package com.ixtato.paike.entity;

import java.util.List;

/**
 * Reply of the participation records.
 */
public class MyPartAcResponse {
	private String msg;
	private List<MyPartEntity> data;

	public String getMsg() {
		return msg;
	}

	public List<MyPartEntity> getData() {
		return data;
	}
}
