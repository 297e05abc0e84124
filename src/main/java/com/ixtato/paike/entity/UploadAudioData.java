package com.ixtato.paike.entity;

/**
 * The id of an uploaded audio entry.
 */
public class UploadAudioData {
	private String videoid;

	public String getVideoid() {
		return videoid;
	}
}
