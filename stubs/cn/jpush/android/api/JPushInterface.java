package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK's entry point: the members the app calls. It connects to no push
 * service; a push reaches the app as a broadcast of one of the actions below, which
 * PushMessageReceiver is registered for.
 */
public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static boolean debug;

	public static void init(Context context) {
		if (debug) {
			Log.d("JPush", "init " + context.getPackageName());
		}
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}
}
