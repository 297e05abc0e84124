package com.ixtato.paike.entity;

import org.litepal.crud.DataSupport;

/**
 * Local record of a reported work, by uuid.
 */
public class ReportRecord extends DataSupport {
	private String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
