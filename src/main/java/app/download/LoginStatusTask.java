package app.download;

import android.content.Context;

import java.util.Map;

/**
 * Asks the server whether the held session still stands (data.isLogout); shows no progress.
 */
public class LoginStatusTask extends ApiRequestTask {

	public LoginStatusTask(Context c, ResultCallbacks.ResultCallback callback) {
		super(c, callback);
	}

	/**
	 * Left empty so that no progress shows, replacing the base task's setup before the request.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		// Sends no form data; the params are ignored.
		return post("/loginstatus", null, null, null);
	}
}
