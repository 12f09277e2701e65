package com.DORLAVIO.biaori;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.DORLAVIO.biaori.bean.UserInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import app.download.AppSession;
import app.download.AppUtils;
import app.download.HttpPoster;
import app.download.JsonHelper;
import app.download.RequestParamsBuilder;
import server.ApiServer;

/** The API stand-in for tests: started once a JVM; and a session of a user registered on it. */
public class TestServer {

	private static int users;

	public static String start() throws Exception {
		String base = System.getProperty(AppUtils.SERVER_PROPERTY);
		return base != null ? base : ApiServer.start();
	}

	/** Registers a new user (password "secret", e-mail NAME@example.com) and holds its session. */
	public static UserInfo login() throws Exception {
		start();
		String name = "user" + System.nanoTime() % 100000 + "x" + ++users;
		String reply = HttpPoster.post("https://api.textbook.example/api",
				JsonHelper.toJson(RequestParamsBuilder.build(name, "secret", name + "@example.com")));
		Map<?, ?> data = (Map<?, ?>) JsonHelper.fromJson(reply).get("data");
		AppSession.getInstance().saveUser(RuntimeEnvironment.getApplication(), name,
				name + "@example.com", Integer.parseInt((String) data.get("user_id")));
		return AppSession.getInstance().getUserInfo(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (requests answer from other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}
}
