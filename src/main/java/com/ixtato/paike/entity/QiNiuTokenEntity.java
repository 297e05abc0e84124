package com.ixtato.paike.entity;

/**
 * Reply of the upload token request.
 */
public class QiNiuTokenEntity {
	private String status;
	private TokenData data;

	public String getStatus() {
		return status;
	}

	public TokenData getData() {
		return data;
	}

	/**
	 * Upload token and the uuid of the new video.
	 */
	public static class TokenData {
		private String token;
		private String uuid;

		public String getToken() {
			return token;
		}

		public String getUuid() {
			return uuid;
		}
	}
}
