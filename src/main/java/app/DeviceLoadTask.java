package app;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.HttpPoster;
import app.download.JsonHelper;
import app.download.RequestParamsBuilder;
import app.download.ResultCallbacks;

/**
 * Loads the devices bound to the user's account.
 */
public class DeviceLoadTask extends ApiRequestTask {

	public DeviceLoadTask(Context c, ResultCallbacks.ResultCallback callback) {
		super(c, callback);
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		String req = HttpPoster.post("https://api.textbook.example/api/devices",
				JsonHelper.toJson(RequestParamsBuilder.build(null, null, null)));
		return req == null || req.equals("network_unavaliable") ? null : JsonHelper.fromJson(req);
	}
}
