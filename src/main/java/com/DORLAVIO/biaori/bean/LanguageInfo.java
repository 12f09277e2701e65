package com.DORLAVIO.biaori.bean;

/**
 * One entry of a lesson screen's language list: the type handed to the page and the text shown.
 */
public class LanguageInfo {

	/**
	 * The value handed to the page when this entry is chosen; the row shows only text.
	 */
	private int type;
	private String text;

	public LanguageInfo(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
