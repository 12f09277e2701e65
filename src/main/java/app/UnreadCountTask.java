package app;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.ResultCallbacks;

/**
 * Asks how many of the user's messages are unread (top-level count); shows no progress.
 */
public class UnreadCountTask extends ApiRequestTask {

	public UnreadCountTask(Context c, ResultCallbacks.ResultCallback callback) {
		super(c, callback);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		// The request carries no fields.
		return post("/unread", null, null, null);
	}
}
