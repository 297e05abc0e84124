package com.ixtato.paike.entity;

/**
 * A music material: display name and mp3 URL.
 */
public class AudioMatter {
	private String name;
	private String file;

	public String getName() {
		return name;
	}

	public String getFile() {
		return file;
	}
}
