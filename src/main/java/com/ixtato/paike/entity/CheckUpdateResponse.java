package com.ixtato.paike.entity;

/**
 * Reply of cms/first: the check-update record (version, url, ...) or the splash record (image).
 */
public class CheckUpdateResponse {
	private String message;
	private Data data;

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	/**
	 * The record; its content is in body.
	 */
	public static class Data {
		private Body body;

		public Body getBody() {
			return body;
		}
	}

	/**
	 * Version "x.y.z", APK url, upgrade type and notes; image for the splash record.
	 */
	public static class Body {
		private String version;
		private String url;
		private String upgrade_type;
		private String description;
		private String image;

		public String getVersion() {
			return version;
		}

		public String getUrl() {
			return url;
		}

		public String getUpgrade_type() {
			return upgrade_type;
		}

		public String getDescription() {
			return description;
		}

		public String getImage() {
			return image;
		}
	}
}
