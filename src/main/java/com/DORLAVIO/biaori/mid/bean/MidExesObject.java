/*
 * Groups the entries of one exercise set with its title items, an audio address and a number. The
 * string fields start as null, unlike the empty-string defaults of ItemTagObject, and both lists
 * stay null until set.
 */
package com.DORLAVIO.biaori.mid.bean;

import com.DORLAVIO.biaori.bean.BaseLineObject;

import java.util.ArrayList;

public class MidExesObject extends BaseLineObject {
	private static final long serialVersionUID = -3842783809426416772L;
	private String mp3url = null;
	private String number = null;
	/**
	 * Each element holds one answer and its question items.
	 */
	private ArrayList<MidExesDataObject> data;
	private ArrayList<ItemTagObject> title;

	public String getMp3url() {
		return mp3url;
	}

	public void setMp3url(String mp3url) {
		this.mp3url = mp3url;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public ArrayList<MidExesDataObject> getData() {
		return data;
	}

	public void setData(ArrayList<MidExesDataObject> data) {
		this.data = data;
	}

	public ArrayList<ItemTagObject> getTitle() {
		return title;
	}

	public void setTitle(ArrayList<ItemTagObject> title) {
		this.title = title;
	}
}
