/*
 * Keeps a static reference to the running application, installs a process-wide crash handler,
 * creates the shared DataManager and turns off the Wi-Fi-only download setting at each start.
 */
package com.DORLAVIO.biaori;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.PowerManager;

import app.download.CrashHandler;
import app.download.DataManager;

public class MyApplication extends Application {

	private static MyApplication instance = null;
	private static DataManager dataManager = null;
	private PowerManager powerManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// set default crash handler
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

		// data manager
		MyApplication.getDataManager();
		// This runs on every launch, so an earlier true value is always overwritten with false;
		// commit() writes synchronously.
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences("settings_preference", MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("setting_only_wifi_download", false);
		e.commit();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * The manager is created on first call and reused after that; it is built from getInstance(),
	 * so it only gets a non-null context once onCreate has set instance.
	 */
	public static DataManager getDataManager() {
		if (dataManager == null) {
			dataManager = new DataManager(MyApplication.getInstance());
		}

		return dataManager;
	}

	public void setPowerManager(PowerManager powerManager) {
		this.powerManager = powerManager;
	}

	public PowerManager getPowerManager() {
		return powerManager;
	}
}
