/*
 * Keeps one activity's fields as plain properties with a getter and setter for each. Extending
 * LitePal's DataSupport lets an instance be saved and queried as a table row, and LitePal names
 * each column after its field. The class holds no logic, and each setter stores its value as
 * given.
 */
package com.ixtato.paike.entity;

import org.litepal.crud.DataSupport;

/**
 * An activity (event), parsed from the server and kept as a LitePal row (guest follows, offline list).
 * Times are unix seconds; state is 1 not started, 2 collecting, 3 ended.
 */
public class ActivityEntity extends DataSupport {
	/**
	 * A field of its own, separate from the row id LitePal assigns to each saved row.
	 */
	private int iid;
	private String title;
	private String img;
	private String posters;
	private String hostname;
	private String description;
	/**
	 * Kept as text, unlike the numeric fields around it.
	 */
	private String collection_type;
	private int part_count;
	private int follow_count;
	private int recommend_count;
	private int number;
	/**
	 * The three times are held as long values; nothing here checks their order.
	 */
	private long start_time;
	private long end_time;
	private long finish_time;
	/**
	 * Stored exactly as received; the class does not check that it is one of the documented
	 * values.
	 */
	private int state;

	public int getIid() {
		return iid;
	}

	public void setIid(int iid) {
		this.iid = iid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPosters() {
		return posters;
	}

	public void setPosters(String posters) {
		this.posters = posters;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCollection_type() {
		return collection_type;
	}

	public void setCollection_type(String collection_type) {
		this.collection_type = collection_type;
	}

	public int getPart_count() {
		return part_count;
	}

	public void setPart_count(int part_count) {
		this.part_count = part_count;
	}

	public int getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(int follow_count) {
		this.follow_count = follow_count;
	}

	public int getRecommend_count() {
		return recommend_count;
	}

	public void setRecommend_count(int recommend_count) {
		this.recommend_count = recommend_count;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public long getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(long finish_time) {
		this.finish_time = finish_time;
	}

	public int getState() {
		return state;
	}

	/**
	 * No range check is made, so any int set here is what gets saved.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
