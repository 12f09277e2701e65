package common;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.ResultCallbacks;

/**
 * Logs in: posts the login type ("1"), the user name and the password.
 */
public class LoginTask extends ApiRequestTask {

	public LoginTask(Context c, ResultCallbacks.ResultCallback callback) {
		super(c, callback);
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		// Expects three params in this order: login type, user name, password; with fewer, this
		// line throws.
		return post("/login", params[0], params[1], params[2]);
	}
}
