/*
 * Opens MainActivity and checks its cover flow: four covers, a title that follows the selected
 * cover, and the screens that taps start. Each started screen is read back from the Robolectric
 * shadow's queue of started intents, in the order the taps happen.
 */
package com.DORLAVIO.biaori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.DORLAVIO.biaori.activity.BookActivity;
import com.DORLAVIO.biaori.activity.FiftyToneActivity;
import com.DORLAVIO.biaori.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.download.FancyCoverFlow;

/** The main shelf: its covers, the title that follows the selection, and where taps lead. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@Test
	public void showsFourCoversAndTitleFollowsSwipe() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		FancyCoverFlow covers = (FancyCoverFlow) main.findViewById(R.id.main_fancyCoverFlow);
		TextView title = (TextView) main.findViewById(R.id.head_title);
		assertEquals(4, covers.getCount());
		assertEquals("五十音图", title.getText().toString());
		long t = SystemClock.uptimeMillis();
		// The drag runs at mid height from 90% to 10% of the width, so it goes right to left.
		float y = covers.getHeight() / 2f, from = covers.getWidth() * 0.9f, to = covers.getWidth() * 0.1f;
		covers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves 10 ms apart reach the end point in equal slices before the up at 120 ms.
		for (int i = 1; i <= 10; i++) {
			covers.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		covers.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
		// 1.5 s of looper time lets the fling settle on a cover.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(covers.getSelectedItemPosition() > 0);
		// The title must be the main_titles entry at the selected index, so titles are indexed by
		// cover position.
		assertEquals(main.getResources().getStringArray(R.array.main_titles)[covers.getSelectedItemPosition()],
				title.getText().toString());
	}

	@Test
	public void tapsOpenKanaChartBookAndSettings() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		FancyCoverFlow covers = (FancyCoverFlow) main.findViewById(R.id.main_fancyCoverFlow);
		// Cover 0 opens the kana chart.
		covers.performItemClick(covers.getSelectedView(), 0, 0);
		assertEquals(FiftyToneActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// Cover 3 opens BookActivity with its extras packed in a Bundle under "bundle". The
		// position inside is 2, not the cover index 3.
		covers.performItemClick(covers.getSelectedView(), 3, 3);
		Intent book = nextStarted(main);
		assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
		Bundle bundle = book.getBundleExtra("bundle");
		assertEquals(2, bundle.getInt("position"));
		assertEquals("json_file/book3.json", bundle.getString("jsonUrl"));
		assertEquals("https://download.textbook.example/book3/", bundle.getString("resource_download_path"));
		assertEquals("高级", bundle.getString("title"));

		// The settings button in the header opens SettingActivity.
		main.findViewById(R.id.head_setting).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	private static Intent nextStarted(MainActivity main) {
		// getNextStartedActivity removes the intent it returns, so each call reads the next start
		// in order.
		return shadowOf(main).getNextStartedActivity();
	}
}
