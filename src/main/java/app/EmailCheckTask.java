package app;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.HttpPoster;
import app.download.JsonHelper;
import app.download.RequestParamsBuilder;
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
		String req = HttpPoster.post("https://api.textbook.example/api/email",
				JsonHelper.toJson(RequestParamsBuilder.build(params[0], null, null)));
		return req == null || req.equals("network_unavaliable") ? null : JsonHelper.fromJson(req);
	}
}
