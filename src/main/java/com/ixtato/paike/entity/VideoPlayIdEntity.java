/*
 * Holds a video info reply: a text status and PlayData with the play id, uuid, uploader name and
 * id, thumbnail and timespan.
 */
package com.ixtato.paike.entity;

/**
 * Reply of the video info request.
 */
public class VideoPlayIdEntity {
	private String status;
	private PlayData data;

	public String getStatus() {
		return status;
	}

	public PlayData getData() {
		return data;
	}

	/**
	 * Play id and the video's details.
	 */
	public static class PlayData {
		private String playid;
		private String uuid;
		private String username;
		private String thumbpath;
		/**
		 * A string as sent; nothing here converts it to a number.
		 */
		private String timespan;
		private String userid;

		public String getPlayid() {
			return playid;
		}

		public String getUuid() {
			return uuid;
		}

		public String getUsername() {
			return username;
		}

		public String getThumbpath() {
			return thumbpath;
		}

		public String getTimespan() {
			return timespan;
		}

		public String getUserid() {
			return userid;
		}
	}
}
