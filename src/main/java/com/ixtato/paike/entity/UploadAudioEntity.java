package com.ixtato.paike.entity;

/**
 * Reply of an audio upload.
 */
public class UploadAudioEntity {
	private String status;
	private UploadAudioData data;

	public String getStatus() {
		return status;
	}

	public UploadAudioData getData() {
		return data;
	}
}
