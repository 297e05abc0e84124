package com.ixtato.paike.entity;

import java.util.List;

/**
 * Reply of the home feed.
 */
public class HomeFeedEntity {
	private int code;
	private List<HomeFeedData> data;

	public int getCode() {
		return code;
	}

	public List<HomeFeedData> getData() {
		return data;
	}

	/**
	 * One feed line; type is recommend, part or other (follow). id is a video uuid for recommend, else an activity iid.
	 */
	public static class HomeFeedData {
		private String type;
		private String id;
		private String name;
		private String nickname;

		public String getType() {
			return type;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getNickname() {
			return nickname;
		}
	}
}
