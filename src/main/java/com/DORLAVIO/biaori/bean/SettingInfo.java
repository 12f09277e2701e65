package com.DORLAVIO.biaori.bean;

/**
 * One row of the settings list: its text and its layout type (1 a plain row, 2 the user and
 * logout row).
 */
public class SettingInfo {
	private String text;
	/**
	 * Stays 0 until set, which matches neither row layout.
	 */
	private int type;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
