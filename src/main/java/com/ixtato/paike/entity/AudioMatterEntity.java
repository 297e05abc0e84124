/*
 * Holds the music material reply: int code and the list of AudioMatter entries, null when absent.
 */
package com.ixtato.paike.entity;

import java.util.List;

/**
 * Reply of the music materials.
 */
public class AudioMatterEntity {
	private int code;
	private List<AudioMatter> data;

	public int getCode() {
		return code;
	}

	public List<AudioMatter> getData() {
		return data;
	}
}
