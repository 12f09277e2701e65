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

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		String req = HttpPoster.post("https://api.textbook.example/api/loginstatus",
				JsonHelper.toJson(RequestParamsBuilder.build(null, null, null)));
		return req == null || req.equals("network_unavaliable") ? null : JsonHelper.fromJson(req);
	}
}
