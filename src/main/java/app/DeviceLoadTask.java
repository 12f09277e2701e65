/*
 * Device-list request: its requestData posts to /devices with all three parameters null and
 * returns the reply map as it comes.
 */
package app;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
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
		return post("/devices", null, null, null);
	}
}
