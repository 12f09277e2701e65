package app;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.ResultCallbacks;

/**
 * Asks the server whether an e-mail address may register (status 6101: it is taken).
 */
public class EmailCheckTask extends ApiRequestTask {

	public EmailCheckTask(Context c, ResultCallbacks.ResultCallback callback) {
		super(c, callback);
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		// The address is the only field, and params[0] must be present.
		return post("/email", params[0], null, null);
	}
}
