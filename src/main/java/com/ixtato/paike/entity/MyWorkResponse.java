package com.ixtato.paike.entity;

import java.util.List;

/**
 * Reply of a works list: status, total count and one page of works.
 */
public class MyWorkResponse {
	private String status;
	private int total;
	private List<MyWorkData> data;

	public String getStatus() {
		return status;
	}

	public int getTotal() {
		return total;
	}

	public List<MyWorkData> getData() {
		return data;
	}
}
