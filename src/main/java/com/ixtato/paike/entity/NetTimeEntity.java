package com.ixtato.paike.entity;

/**
 * Reply of the server time: success 1, timestamp in ms.
 */
public class NetTimeEntity {
	private int success;
	private Result result;

	public int getSuccess() {
		return success;
	}

	public Result getResult() {
		return result;
	}

	/**
	 * The server time.
	 */
	public static class Result {
		private long timestamp;

		public long getTimestamp() {
			return timestamp;
		}
	}
}
