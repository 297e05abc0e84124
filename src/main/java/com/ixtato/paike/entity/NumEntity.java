/*
 * Stores three int counters through LitePal's DataSupport base, which adds database save and query
 * methods. Each counter is 0 until its setter is called.
 */
package com.ixtato.paike.entity;

import org.litepal.crud.DataSupport;

public class NumEntity extends DataSupport{

	   private int over;
	   private int progress;
       private int nostart;
	public int getNostart() {
		return nostart;
	}
	public void setNostart(int nostart) {
		this.nostart = nostart;
	}
	public int getOver() {
		return over;
	}
	public void setOver(int over) {
		this.over = over;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
}
