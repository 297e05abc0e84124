package com.ixtato.paike.entity;

import com.google.gson.JsonElement;

/**
 * Reply of the batch play counts: data maps each video uuid to its count and is kept as JSON for
 * the caller to read as a map.
 */
public class GiveUpDatas {
	private int code;
	private JsonElement data;

	public int getCode() {
		return code;
	}

	public JsonElement getData() {
		return data;
	}
}
