/*
 * Holds the older version check reply; its entries arrive under response rather than data, as
 * VersionListInfo items.
 */
package com.ixtato.paike.entity;

import java.util.List;

/**
 * Reply of the legacy version check.
 */
public class VersionListInfoResponse {
	private String code;
	private String msg;
	private List<VersionListInfo> response;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<VersionListInfo> getResponse() {
		return response;
	}
}
