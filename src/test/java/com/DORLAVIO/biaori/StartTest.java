/*
 * Drives the app from its launcher start through an AppHost. On a first run the guide pager comes
 * up, and a leftward drag on its second page opens the index with book 1's first unit already
 * unpacked to external storage. On a later run, with the first-run flag cleared, launch goes
 * straight to the index, and Back finishes it.
 */
package com.DORLAVIO.biaori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.DORLAVIO.biaori.activity.GuideActivity;
import com.DORLAVIO.biaori.activity.IndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.AppHost;

/** Job 1 and 2: the start from the launcher, the first-run guide, the index screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppHost host;

	@Before
	public void startHost() throws Exception {
		// Starts the test API server, or reuses the one named by the server system property,
		// before the host is built.
		TestServer.start();
		host = new AppHost();
	}

	@Test
	public void firstRunUnpacksTheFreeUnitAndGuidesToTheIndex() throws Exception {
		host.launch();
		// Runs queued and delayed main-thread work for 1500 ms so the activity that follows launch
		// is the current one.
		host.settle(1500);
		GuideActivity guide = (GuideActivity) host.current();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(1);
		long t = SystemClock.uptimeMillis();
		// A DOWN at x=300 followed by a MOVE to x=100 is a 200-pixel leftward drag. It is fed
		// straight to the activity's touch listener rather than dispatched through the view.
		guide.onTouch(pager, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		guide.onTouch(pager, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		host.settle(100);
		assertEquals(IndexActivity.class, host.current().getClass());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/book1/book1-unit1").isDirectory());
	}

	@Test
	public void laterStartGoesToTheIndexAndBackLeaves() throws Exception {
		// Writing isFirst=false into login_setting before launch marks the first run as done, so
		// the guide is skipped.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_setting", 0).edit()
				.putBoolean("isFirst", false).commit();
		host.launch();
		host.settle(1500);
		Activity index = host.current();
		assertEquals(IndexActivity.class, index.getClass());
		// Back is sent with a null event; the index finishes itself on the key code alone.
		index.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(index.isFinishing());
	}
}
