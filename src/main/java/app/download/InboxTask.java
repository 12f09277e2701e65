package app.download;

import android.content.Context;

import java.util.Map;

/**
 * Loads one page of the inbox's messages: execute(page from 1, page size). The footer shows the
 * loading, so no progress dialog.
 */
public class InboxTask extends ApiRequestTask {

	public InboxTask(Context c, ResultCallbacks.ResultCallback callback) {
		super(c, callback);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Map<Object, Object> doInBackground(Object[] params) {
		// The page and size become strings for the request, so 2 and 20 are sent as "2" and "20".
		return requestData(String.valueOf(params[0]), String.valueOf(params[1]));
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		return post("/inbox", params[0], params[1], null);
	}
}
