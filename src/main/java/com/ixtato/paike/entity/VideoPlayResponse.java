package com.ixtato.paike.entity;

/**
 * Reply of the play URL request: chapters in video, hls_url as fallback.
 */
public class VideoPlayResponse {
	private String ack;
	private String title;
	private String hls_url;
	private Video video;

	public String getAck() {
		return ack;
	}

	public String getTitle() {
		return title;
	}

	public String getHls_url() {
		return hls_url;
	}

	public Video getVideo() {
		return video;
	}
}
