/*
 * Holds one line of lesson content: its line type, start and end times, tagged items, translation,
 * text styling, audio address, group and paragraph. It also carries two sets of integer
 * coordinates, one for the line itself and one prefixed "trans". All strings default to empty and
 * all numbers to 0, except item, which stays null until set. clearXY zeroes only the coordinates
 * and keeps the text and timing, so the same object can have its positions measured again.
 */
package com.DORLAVIO.biaori.mid.bean;

import java.util.ArrayList;

public class MidLessonObject {
	private String linetype = "", starttime = "", endtime = "";
	/**
	 * The only field with no default, so getItem returns null until setItem has run.
	 */
	private ArrayList<ItemTagObject> item;
	private String trans = "", wordtype = "", textcolor = "", deftextsize = "",
			deftextcolor = "";
	private String mp3url = "";
	/**
	 * Defaults to 0 when no group was assigned.
	 */
	private int groupid = 0;
	private String paragraph = "";
	/**
	 * Eight coordinates: startX/startY and endX/endY for the line, and the four trans* values for
	 * the translation. All start at 0 and are reset together by clearXY.
	 */
	private int startX = 0, startY = 0, endX = 0, endY = 0, transStartX = 0,
			transStartY = 0, transEndX = 0, transEndY = 0;

	public String getLinetype() {
		return linetype;
	}

	public void setLinetype(String linetype) {
		this.linetype = linetype;
	}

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

	public ArrayList<ItemTagObject> getItem() {
		return item;
	}

	public void setItem(ArrayList<ItemTagObject> item) {
		this.item = item;
	}

	public String getTrans() {
		return trans;
	}

	public void setTrans(String trans) {
		this.trans = trans;
	}

	public String getWordtype() {
		return wordtype;
	}

	public void setWordtype(String wordtype) {
		this.wordtype = wordtype;
	}

	public String getTextcolor() {
		return textcolor;
	}

	public void setTextcolor(String textcolor) {
		this.textcolor = textcolor;
	}

	public String getDeftextsize() {
		return deftextsize;
	}

	public void setDeftextsize(String deftextsize) {
		this.deftextsize = deftextsize;
	}

	public String getDeftextcolor() {
		return deftextcolor;
	}

	public void setDeftextcolor(String deftextcolor) {
		this.deftextcolor = deftextcolor;
	}

	public String getMp3url() {
		return mp3url;
	}

	public void setMp3url(String mp3url) {
		this.mp3url = mp3url;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getParagraph() {
		return paragraph;
	}

	public void setParagraph(String paragraph) {
		this.paragraph = paragraph;
	}

	public int getStartX() {
		return startX;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public int getEndX() {
		return endX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

	public int getEndY() {
		return endY;
	}

	public void setEndY(int endY) {
		this.endY = endY;
	}

	public int getTransStartX() {
		return transStartX;
	}

	public void setTransStartX(int transStartX) {
		this.transStartX = transStartX;
	}

	public int getTransStartY() {
		return transStartY;
	}

	public void setTransStartY(int transStartY) {
		this.transStartY = transStartY;
	}

	public int getTransEndX() {
		return transEndX;
	}

	public void setTransEndX(int transEndX) {
		this.transEndX = transEndX;
	}

	public int getTransEndY() {
		return transEndY;
	}

	public void setTransEndY(int transEndY) {
		this.transEndY = transEndY;
	}

	/**
	 * Resets all eight coordinate fields to 0 and leaves every other field untouched.
	 */
	public void clearXY() {
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		transStartX = 0;
		transStartY = 0;
		transEndX = 0;
		transEndY = 0;
	}

}
