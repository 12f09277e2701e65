package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK: the members the app calls; it reports nothing.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
