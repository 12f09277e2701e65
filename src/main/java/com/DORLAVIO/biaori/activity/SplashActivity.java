/*
 * Shows the splash screen while startup work runs, then opens the main, guide or index screen.
 * onCreate checks the network, reads the first-run flag, creates the app folder, starts a
 * login-status request (online only) and an unzip task (first run only), starts the player service
 * and push, and posts a 1200 ms delayed runnable. proceed is where the two paths meet: it is
 * reached from onResult and through callProceed, and it opens the next screen only once delayDone
 * is set and either the request has finished or the device was offline.
 */
package com.DORLAVIO.biaori.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.DORLAVIO.biaori.service.PlayerService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;

import app.download.AppSession;
import app.download.AppUtils;
import app.download.LoginStatusTask;
import app.download.Logger;
import app.download.ResultCallbacks;
import app.download.SplashDelayRunnable;
import app.download.ToastHelper;
import app.download.UnzipTask;

public class SplashActivity extends BaseActivity implements ResultCallbacks.ResultListener {

	private boolean delayDone = false;
	private boolean requestDone = false;
	private SharedPreferences prefs;
	private boolean isFirst = true;
	private boolean isLogin = false;
	private boolean isNetworkAvailable = false;

	/** Lets the delayed runnable continue the splash flow. */
	public static void callProceed(SplashActivity activity) {
		activity.proceed();
	}

	/** Lets the delayed runnable mark the splash delay as finished. */
	public static boolean setDelayDone(SplashActivity activity, boolean done) {
		activity.delayDone = done;
		return done;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(false);
		isNetworkAvailable = AppUtils.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			ToastHelper.showToast(MyApplication.getInstance(), MyApplication
					.getInstance().getResources().getString(R.string.network_unavaliable));
		}
		prefs = this.getSharedPreferences("login_setting", MODE_PRIVATE);
		isFirst = prefs.getBoolean("isFirst", true);
		Logger.log("isFirst:" + isFirst);
		ensureAppDir();

		startBackgroundTasks();
		startServices();

		// The 1200 ms delay is the minimum splash time; navigation waits for it even if the login
		// request answers sooner.
		new Handler().postDelayed(new SplashDelayRunnable(this), 1200);
	}

	synchronized private void proceed() {
		// Offline, no login request is started, so requestDone would never be set; the
		// !isNetworkAvailable branch lets the delay alone open the next screen.
		if (delayDone && (requestDone || !isNetworkAvailable)) {

			Intent intent = new Intent();
			// && binds tighter than ||, so the server's answer decides when online and the stored
			// session decides only when offline.
			if (isLogin || !isNetworkAvailable
					&& AppSession.getInstance().isLoggedIn(this)) {
				intent.setClass(SplashActivity.this, MainActivity.class);
				AppSession.getInstance().enterMain(this);
			} else {
				// The first run opens the guide, which leads to IndexActivity. It also clears the
				// flag, so the unzip task in startBackgroundTasks runs only on that first start.
				if (isFirst) {
					intent.setClass(SplashActivity.this, GuideActivity.class);
					Editor edit = prefs.edit();
					edit.putBoolean("isFirst", false);
					edit.commit();
					
				} else {
					intent.setClass(SplashActivity.this, IndexActivity.class);
				}
			}
			startActivity(intent);
			finish();
		}
	}
	
	private void startBackgroundTasks() {
		if (isNetworkAvailable) { 
			new LoginStatusTask(this, this).execute();
		} 
		if (isFirst) {
			new UnzipTask().execute();
		}
	}
	
	private void ensureAppDir() {
		File appDir = new File(Environment.getExternalStorageDirectory(),"/PEP/BiaoRi/");
		if (!appDir.exists()) {
			appDir.mkdirs();
			Logger.log("defaultDir file.exists():" + appDir.exists());
		}
	}
	
	private void startServices() {
		startService(new Intent(this, PlayerService.class));
		JPushInterface.init(this);
		JPushInterface.setDebugMode(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(Object result) {
		if (result != null) {
			Map<String, Object> resultMap = (Map<String, Object>) result;
			String status = String.valueOf(resultMap.get("status"));
			// String.valueOf turns a missing status into "null", so only an explicit 0 counts as
			// success.
			if (status.equals("0")) {
				Map<String, Object> data = (Map<String, Object>) resultMap
						.get("data");
				// A missing isLogout casts to null and parseBoolean gives false, which is treated
				// as still logged in.
				Boolean isLogout = Boolean.parseBoolean((String) data
						.get("isLogout"));
				if (!isLogout) {
					isLogin = true;
				} else {  
					AppSession.getInstance().logout(this);
				}
			}
		}
		// Set even for a null result or a non-zero status, so a failed request still lets proceed
		// navigate as not logged in.
		requestDone = true;
		proceed();

	} 
 
}
