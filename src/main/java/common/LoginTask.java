package common;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.HttpPoster;
import app.download.JsonHelper;
import app.download.RequestParamsBuilder;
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
		String req = HttpPoster.post("https://api.textbook.example/api/login",
				JsonHelper.toJson(RequestParamsBuilder.build(params[0], params[1], params[2])));
		return req == null || req.equals("network_unavaliable") ? null : JsonHelper.fromJson(req);
	}
}
