package app;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.HttpPoster;
import app.download.JsonHelper;
import app.download.RequestParamsBuilder;
import app.download.ResultCallbacks;

/**
 * Asks the server to mail a new password to the user of this name and e-mail.
 */
public class ResetPasswordTask extends ApiRequestTask {

	public ResetPasswordTask(Context c, ResultCallbacks.ResultCallback callback) {
		super(c, callback);
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		String req = HttpPoster.post("https://api.textbook.example/api/resetpassword",
				JsonHelper.toJson(RequestParamsBuilder.build(params[0], params[1], null)));
		return req == null || req.equals("network_unavaliable") ? null : JsonHelper.fromJson(req);
	}
}
