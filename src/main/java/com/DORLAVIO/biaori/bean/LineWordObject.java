package com.DORLAVIO.biaori.bean;

import java.util.ArrayList;

/**
 * A timed line of the basic and word pages: its tagged text, its translation, and where it starts
 * and ends in the page's audio (seconds, or an end containing "end").
 */
public class LineWordObject extends BaseLineObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are text: the start is in seconds, but the end may hold "end" rather than a number, so
	 * check for that before parsing.
	 */
	private String starttime;
	private String endtime;
	private String trans;
	/**
	 * Null until set; a line with no tags must be given a list or checked before use.
	 */
	private ArrayList<LineItemTagObject> lineItemList;

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getTrans() {
		return trans;
	}

	public void setTrans(String trans) {
		this.trans = trans;
	}

	public ArrayList<LineItemTagObject> getLineItemList() {
		return lineItemList;
	}

	public void setLineItemList(ArrayList<LineItemTagObject> lineItemList) {
		this.lineItemList = lineItemList;
	}
}
