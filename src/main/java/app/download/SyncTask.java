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
		String req = HttpPoster.post("https://api.textbook.example/api/logout",
				JsonHelper.toJson(RequestParamsBuilder.build(params[0], null, null)));
		return req == null || req.equals("network_unavaliable") ? null : JsonHelper.fromJson(req);
	}
}
