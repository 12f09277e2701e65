package app.download;

import android.util.Log;

/**
 * The app's log: every message goes to logcat under one tag.
 */
public class Logger {

	private static final String TAG = "BiaoRi";

	public static void log(String msg) {
		// String.valueOf makes a null message print as "null" instead of reaching Log as null.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
