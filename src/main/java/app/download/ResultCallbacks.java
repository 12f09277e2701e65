package app.download;

import java.util.Map;

/**
 * Hands a request's parsed reply (null when there is none) to the screen that asked for it. Every
 * screen callback is a ResultCallback under the name its screen uses.
 */
public class ResultCallbacks {

	/**
	 * One shared dispatcher. It holds no state of its own.
	 */
	private static final ResultCallbacks instance = new ResultCallbacks();

	public static ResultCallbacks getInstance() {
		return instance;
	}

	/**
	 * A null callback drops the reply. Otherwise the map is passed on as is, null included.
	 */
	public void dispatch(Map<Object, Object> result, ResultCallback callback) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	public interface ResultCallback {
		/**
		 * result is the parsed reply map, or null when there is none.
		 */
		void onResult(Object result);
	}

	public interface ResultListener extends ResultCallback {
	}

	public interface Callback extends ResultCallback {
	}

	public interface RegisterCallback extends ResultCallback {
	}

	public interface ResetPasswordCallback extends ResultCallback {
	}

	public interface DataListener extends ResultCallback {
	}

	/** The settings screen, handed to its adapter as the adapter's OnSettingClickListener. */
	public interface SettingClickListener extends OnSettingClickListener {
	}

	public interface OnSettingClickListener extends ResultCallback {
	}

	public interface UnreadCallback extends ResultCallback {
	}

	public interface OnResultListener extends ResultCallback {
	}

	public interface ItemActionListener extends ResultCallback {
	}

	/** The book list's loader (ResourcesLoadTask) calls this once the session's list is fresh. */
	public interface BookQueryCallback {
		/**
		 * This is not a ResultCallback, so dispatch never reaches it.
		 */
		void onBooksLoaded(Object result);
	}
}
