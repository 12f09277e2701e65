package app.download;

import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of an API request: the call's arguments p1..p3 (null ones left out), and the
 * session the app holds: user_id (when logged in) and device_id.
 */
public class RequestParamsBuilder {

	public static Map<String, String> build(String p1, String p2, String p3) {
		// A fresh map on every call, so callers may add their own fields to it.
		Map<String, String> params = new HashMap<String, String>();
		// Null arguments are skipped one by one, so p2 can be sent without p1.
		put(params, "p1", p1);
		put(params, "p2", p2);
		put(params, "p3", p3);
		MyApplication context = MyApplication.getInstance();
		UserInfo user = AppSession.getInstance().getUserInfo(context);
		// With no logged-in user, user_id is left out and only device_id is sent.
		if (user != null) {
			params.put("user_id", user.getUserId());
		}
		params.put("device_id", AppSession.getInstance().getDeviceId(context));
		return params;
	}

	private static void put(Map<String, String> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}
}
