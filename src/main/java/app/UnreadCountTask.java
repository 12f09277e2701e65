package app;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.HttpPoster;
import app.download.JsonHelper;
import app.download.RequestParamsBuilder;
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
		String req = HttpPoster.post("https://api.textbook.example/api/unread",
				JsonHelper.toJson(RequestParamsBuilder.build(null, null, null)));
		return req == null || req.equals("network_unavaliable") ? null : JsonHelper.fromJson(req);
	}
}
