package com.ixtato.paike.entity;

/**
 * Reply of the user info request.
 */
public class UserInfo {
	private String code;
	private Content content;

	public String getCode() {
		return code;
	}

	public Content getContent() {
		return content;
	}

	/**
	 * Nickname and avatar URL.
	 */
	public static class Content {
		private String nickname;
		private String userface;

		public String getNickname() {
			return nickname;
		}

		public String getUserface() {
			return userface;
		}
	}
}
