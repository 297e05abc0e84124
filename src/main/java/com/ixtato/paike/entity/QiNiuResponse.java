/*
 * Wraps one Data object; the no-argument constructor leaves it null until setData is called.
 */
package com.ixtato.paike.entity;

public class QiNiuResponse {

	public QiNiuResponse(Data data) {
		super();
		this.data = data;
	}

	public QiNiuResponse() {
		super();

	}

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
