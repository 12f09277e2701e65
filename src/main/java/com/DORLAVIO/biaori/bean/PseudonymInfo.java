package com.DORLAVIO.biaori.bean;

/**
 * One script choice of the kana screens (tone_text_type): its value and the text shown.
 */
public class PseudonymInfo {
	/**
	 * The tone_text_type value of this choice; fixed once built.
	 */
	private final int para;
	private final String text;

	public PseudonymInfo(int para, String text) {
		this.para = para;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
