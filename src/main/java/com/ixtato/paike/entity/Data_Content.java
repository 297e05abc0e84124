package com.ixtato.paike.entity;

/**
 * One option of a form field.
 */
public class Data_Content {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
