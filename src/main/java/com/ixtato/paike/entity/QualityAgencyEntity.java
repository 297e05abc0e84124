/*
 * Holds a ranking reply whose status is text and whose creators come as DataBean entries, each an
 * id and a name.
 */
package com.ixtato.paike.entity;

import java.util.List;

/**
 * Reply of a creator ranking.
 */
public class QualityAgencyEntity {
	private String status;
	/**
	 * Null, not an empty list, when the reply has no data.
	 */
	private List<DataBean> data;

	public String getStatus() {
		return status;
	}

	public List<DataBean> getData() {
		return data;
	}

	/**
	 * One creator.
	 */
	public static class DataBean {
		private String userid;
		private String username;

		public String getUserid() {
			return userid;
		}

		public String getUsername() {
			return username;
		}
	}
}
