package app.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.activity.IndexActivity;
import com.DORLAVIO.biaori.bean.BookResourcesInfo;
import com.DORLAVIO.biaori.bean.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: network state, the progress dialog, units, times and sizes.
 */
public class AppUtils {

	/** The one setting that points the app's server URLs at another host (e.g. this machine). */
	public static final String SERVER_PROPERTY = "biaori.server";

	private static ProgressDialog progressDialog;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service or no active network, there is no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Checks the type of the active network, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Replaces scheme, host and port of a server URL with the configured server, if one is set. */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || url == null) {
			return url;
		}
		Uri uri = Uri.parse(url);
		return server + url.substring(uri.getScheme().length() + 3 + uri.getEncodedAuthority().length());
	}

	public static boolean isLoggedIn(Context context) {
		return AppSession.getInstance().isLoggedIn(context);
	}

	/** Ends the session and returns to the index screen, closing the screens on the way. */
	public static void logout(Activity activity) {
		AppSession.getInstance().logout(activity);
		Intent intent = new Intent(activity, IndexActivity.class);
		// Together these flags clear the task, so Back does not lead to the screens of the ended
		// session.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/** What the server knows the session by: the logged-in user's id, or null. */
	public static String getToken() {
		UserInfo user = AppSession.getInstance().getUserInfo(MyApplication.getInstance());
		return user == null ? null : user.getUserId();
	}

	/** Leaves the app: closes this screen and every screen below it. */
	public static void exitApp(Activity activity) {
		activity.finishAffinity();
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public static void showProgress(Context context) {
		showProgress(context, null);
	}

	public static void showProgress(Context context, String message) {
		// Only one dialog is held; showing a new one dismisses the last.
		dismissProgress();
		progressDialog = new ProgressDialog(context);
		// Only dismissProgress closes it; Back does not.
		progressDialog.setCancelable(false);
		if (message != null) {
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	public static void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Reports a local connection error result (status 9999xx, see ErrorResponses) with its
	 * message, and returns true when it did; any other result is left to the caller.
	 */
	public static boolean handleError(Object result, Context context) {
		if (result instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) result;
			// A missing status becomes "null", which is not an error here.
			String status = String.valueOf(map.get("status"));
			// Any status beginning with 9999, such as 999901, counts.
			if (status.startsWith("9999")) {
				ToastHelper.showToast(context, String.valueOf(map.get("message")));
				return true;
			}
		}
		return false;
	}

	public static boolean matches(String text, String regex) {
		return text != null && Pattern.matches(regex, text);
	}

	/** Returns the mail domain of an address, or null when it is not an address. */
	public static String getMailDomain(String email) {
		if (email == null) {
			return null;
		}
		int at = email.lastIndexOf('@');
		return at > 0 && at < email.length() - 1 ? email.substring(at + 1) : null;
	}

	/** Opens the web mail of the domain in the browser. */
	public static void openMailClient(Context context, String domain, String user, String password) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mail." + domain));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int dip2px(Context context, float dp) {
		// Adds 0.5 to round to the nearest pixel: 8 dp at density 1.5 is 12.0, giving 12.
		return (int) (dipToPxFloat(context, dp) + 0.5f);
	}

	public static float dipToPxFloat(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int pxToDp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float pxToSp(Context context, float px) {
		// Not rounded, unlike pxToDp.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static Display getDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/** The view that holds the activity's content. */
	public static android.view.View getRootView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	/** Whether a data file's folder sign names the lesson folder it was read from. */
	public static boolean isSameFile(String sign, String folder) {
		return sign != null && sign.equals(folder);
	}

	/** Parses a time in seconds, "s.ss" or "mm:ss.ss". */
	public static float parseTime(String time) {
		float seconds = 0;
		// Each part multiplies what came before by 60: "01:02.5" is 1 × 60 + 2.5 = 62.5.
		for (String part : time.trim().split(":")) {
			seconds = seconds * 60 + Float.parseFloat(part);
		}
		return seconds;
	}

	/** Parses a size in bytes; an empty or missing size is 0. */
	public static long parseSize(String size) {
		if (size == null || size.trim().length() == 0) {
			return 0;
		}
		// Text that is not a whole number throws NumberFormatException.
		return Long.parseLong(size.trim());
	}

	/** Reads a text file from the app's assets. */
	public static String readFile(Context context, String name, int mode) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				FileUtils.copy(in, out);
				// The file is taken as UTF-8; on any read error the result is null and the error
				// is logged.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.log("readFile " + name + ": " + e);
			return null;
		}
	}

	/** The absolute path of a path under the external storage. */
	public static String getFilePath(Context context, String path, int mode) {
		return new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
	}

	/**
	 * The sign that a book's state must carry on this device: a digest of the book code, the
	 * state, the device id and the app's package. Only the licence server issues it.
	 */
	public static String computeSign(Context context, String bookCode, String state, String deviceId) {
		return StringUtils.md5Hash16(bookCode + "|" + state + "|" + deviceId + "|" + context.getPackageName());
	}

	/** Whether two book lists hold the same books in the same states (BookResourcesInfo.toContrast). */
	public static boolean isSameBookList(List<BookResourcesInfo> a, List<BookResourcesInfo> b) {
		// Both lists must be non-null; order matters, so the same books in another order differ.
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (!a.get(i).toContrast().equals(b.get(i).toContrast())) {
				return false;
			}
		}
		return true;
	}
}
