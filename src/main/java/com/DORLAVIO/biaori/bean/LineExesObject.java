/*
 * Holds one exercise group: an mp3 URL, a number string, a title list of LineItemTagObject and a
 * list of LineExesDataObject entries. Each entry can point back to a group through its titleData
 * field, but neither class sets that link for the other.
 */
package com.DORLAVIO.biaori.bean;

import java.util.List;

/**
 * 单词练习ex
 *
 */
public class LineExesObject extends BaseLineObject {

    private static final long serialVersionUID = -3842783809426416772L;
	
	/**
	 * Both mp3url and number start as null and stay null unless their setters are called.
	 */
	private String mp3url = null;
	//私有参数 用于标识试题的问题页面
	private String number = null;
	
	
	private List<LineExesDataObject> data;
	
	private List<LineItemTagObject> title;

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

	public List<LineExesDataObject> getData() {
		return this.data;
	}

	/**
	 * Stores the list reference as given; it neither copies the list nor sets titleData on the
	 * entries inside.
	 */
	public void setData(List<LineExesDataObject> aData) {
		this.data = aData;
	}

	public List<LineItemTagObject> getTitle() {
		return this.title;
	}

	public void setTitle(List<LineItemTagObject> aTitle) {
		this.title = aTitle;
	}
}
