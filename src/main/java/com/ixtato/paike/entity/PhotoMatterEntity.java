package com.ixtato.paike.entity;

import java.util.List;

/**
 * Reply of the photo frame / sticker materials.
 */
public class PhotoMatterEntity {
	private int code;
	private List<PhotoMatter> data;

	public int getCode() {
		return code;
	}

	public List<PhotoMatter> getData() {
		return data;
	}
}
