package app.download;

import android.content.Context;

import java.util.Map;

/**
 * Logs the session out on the server (which unbinds this device): execute(token).
 */
public class SyncTask extends ApiRequestTask {

	public SyncTask(Context c, ResultCallbacks.ResultCallback callback) {
		super(c, callback);
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		// params[0] is the token. Calling with no arguments throws ArrayIndexOutOfBoundsException.
		return post("/logout", params[0], null, null);
	}
}
