package com.ixtato.paike.entity;

import java.util.List;

/**
 * One field of an entry form (FormInfo.items).
 * content holds the option ids of a checkbox, in the order of data_content.
 */
public class ItemEntity {
	private String id;
	private String title;
	private String itemtype;
	private String ruletype;
	private String is_must;
	private String length;
	private List<Data_Content> data_content;
	private String[] content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getItemtype() {
		return itemtype;
	}

	public String getRuletype() {
		return ruletype;
	}

	public String getIs_must() {
		return is_must;
	}

	public String getLength() {
		return length;
	}

	public List<Data_Content> getData_content() {
		return data_content;
	}

	public String[] getContent() {
		return content;
	}
}
