package com.ixtato.paike.entity;

/**
 * One chapter of a play reply: its play URL.
 */
public class VideoInfo2 {
	private String url;

	public String getUrl() {
		return url;
	}
}
