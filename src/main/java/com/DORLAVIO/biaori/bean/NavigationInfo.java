package com.DORLAVIO.biaori.bean;

import android.graphics.drawable.Drawable;

/**
 * One tab of the kana chart's header (tone_sound_type): its value, an optional icon and its title.
 */
public class NavigationInfo {
	/**
	 * The tone_sound_type value of this tab; all three fields are fixed once built.
	 */
	private final int para;
	private final Drawable icon;
	private final String title;

	public NavigationInfo(int para, Drawable icon, String title) {
		this.para = para;
		this.icon = icon;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
