package com.ixtato.paike.entity;

/**
 * Reply of the activity counts per state.
 */
public class ActivityNumEntity {
	private int code;
	private NumEntity data;

	public int getCode() {
		return code;
	}

	public NumEntity getData() {
		return data;
	}
}
