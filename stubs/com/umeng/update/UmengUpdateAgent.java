package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update SDK: the members the app calls; there is never an update.
 */
public class UmengUpdateAgent {

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
