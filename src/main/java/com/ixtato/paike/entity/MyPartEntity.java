package com.ixtato.paike.entity;

/**
 * One participation record: the activity (iid, title) and the entered video.
 */
public class MyPartEntity {
	private String iid;
	private String title;
	private String timeline;
	private String recommend;
	private VideoBean video;

	public String getIid() {
		return iid;
	}

	public String getTitle() {
		return title;
	}

	public String getTimeline() {
		return timeline;
	}

	public String getRecommend() {
		return recommend;
	}

	public VideoBean getVideo() {
		return video;
	}

	/**
	 * The entered video; state is upload, encoded, success, approvedvideo or rejectvideo.
	 */
	public static class VideoBean {
		private String uuid;
		private String title;
		private String img;
		private String time_span;
		private String state;

		public String getUuid() {
			return uuid;
		}

		public String getTitle() {
			return title;
		}

		public String getImg() {
			return img;
		}

		public String getTime_span() {
			return time_span;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}
	}
}
