/*
 * Checks where the splash screen sends the user, depending on the saved session and what the
 * server knows of it. Each test starts the test server and stores isFirst as false, so the splash
 * runs as a later launch. A logged-in session leads to MainActivity. A saved session the server
 * does not recognise leads to IndexActivity and is cleared. The inbox opened with such a session
 * shows a login prompt and hides its loading indicator.
 */
package com.DORLAVIO.biaori.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.download.AppSession;

/** The splash's login check of a held session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void laterStart() throws Exception {
		TestServer.start();
		// commit() writes synchronously, so the flag is stored before any activity reads it.
		app.getSharedPreferences("login_setting", 0).edit().putBoolean("isFirst", false).commit();
	}

	@Test
	public void splashWithHeldSessionGoesToShelf() throws Exception {
		TestServer.login();
		assertEquals(MainActivity.class.getName(), splashLeadsTo());
	}

	@Test
	public void splashDropsSessionTheServerEnded() throws Exception {
		// The user is saved only locally, with a session id the server never issued, so the server
		// treats the session as ended.
		AppSession.getInstance().saveUser(app, "gone", "gone@example.com", 999999);
		assertEquals(IndexActivity.class.getName(), splashLeadsTo());
		assertFalse(AppSession.getInstance().isLoggedIn(app));
	}

	@Test
	public void inboxOfASessionTheServerEndedStopsLoading() throws Exception {
		AppSession.getInstance().saveUser(app, "gone", "gone@example.com", 999999);
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class,
				new Intent().putExtra("title", "收件箱")).setup().get();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Loading must stop after the refusal; a visible progress bar would mean the page still
		// waits for data.
		assertEquals(View.GONE, inbox.findViewById(R.id.load_more_progressbar).getVisibility());
	}

	private String splashLeadsTo() throws Exception {
		final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Advancing the main looper clock 1200 ms lets the splash's delayed step run. The server
		// round-trip may still be pending, hence the wait that follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		TestServer.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// peekNextStartedActivity only looks at the intent, while getNextStartedActivity removes
		// it, so the wait can poll without consuming it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next.getComponent().getClassName();
	}
}
