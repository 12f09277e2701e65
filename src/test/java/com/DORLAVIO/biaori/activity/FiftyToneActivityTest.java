/*
 * Tests the kana chart started through the host once the tone table has loaded. It covers the
 * three pages of grids, a tap that plays a kana's sound with a tint that clears when playback
 * ends, the script popup that changes the grid text, learn mode opening the learning screen at the
 * tapped kana, and a tips overlay that stays hidden after one tap. Grids are looked up by the
 * sound type of their first tone rather than by their order in the pager.
 */
package com.DORLAVIO.biaori.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import app.download.ToneDbState;
import app.download.ToneGridAdapter;
import host.AppHost;

/** The kana chart: its grids from the tone table, sounds, script choice and learn mode. */
@RunWith(RobolectricTestRunner.class)
public class FiftyToneActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;
	private FiftyToneActivity chart;

	@Before
	public void openChart() throws Exception {
		host = new AppHost();
		// The chart builds its grids from the tone table, so it is started only after the
		// ToneDbState flag is set.
		TestServer.waitFor(() -> ToneDbState.loaded);
		chart = (FiftyToneActivity) host.start(new Intent(app, FiftyToneActivity.class));
	}

	@Test
	public void gridsShowTheTableKana() {
		assertEquals(3, pager().getAdapter().getCount());
		// The first page holds 51 kana, with か at position 5; the other pages hold 25 and 33.
		assertEquals(51, grid(0).getCount());
		assertEquals("か", script(grid(0), 5));
		assertEquals(25, grid(1).getCount());
		assertEquals("が", script(grid(1), 0));
		assertEquals(33, grid(2).getCount());
		assertEquals("きゃ", script(grid(2), 0));
	}

	@Test
	public void tapPlaysTheKanaSoundAndTheTintClearsWhenItEnds() throws Exception {
		GridView grid = grid(0);
		TextView ka = (TextView) grid.getChildAt(5).findViewById(R.id.tone_script);
		// The tap tints the kana with tone_onfocus at once.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		assertEquals(app.getResources().getColor(R.color.tone_onfocus), ka.getCurrentTextColor());
		// After a second of play the player position has moved on, and the sound file exists under
		// external storage.
		host.settle(1000);
		assertTrue(chart.playerBinder.getCurrentPosition() > 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"ExampleCo/BiaoRi/tone/mp3/qingyin/ka.pepm").exists());
		// Advancing the looper by the host's media length lets playback complete, and completion
		// sets the colour back to black.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.MEDIA_DURATION_MS));
		assertEquals(app.getResources().getColor(R.color.black), ka.getCurrentTextColor());
	}

	@Test
	public void scriptChoiceSwitchesTheGrids() throws Exception {
		chart.findViewById(R.id.popclick_text).performClick();
		PopupWindow popup = FiftyToneActivity.getPopWindow(chart);
		ListView list = (ListView) popup.getContentView().findViewById(R.id.tone_poplist);
		assertEquals(3, list.getAdapter().getCount());
		// Item 1 switches the label and both grids to katakana. Item 2 then shows both scripts
		// separated by a space.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		host.settle(100);
		assertFalse(popup.isShowing());
		assertEquals("片假名", ((TextView) chart.findViewById(R.id.popclick_text)).getText().toString());
		assertEquals("カ", script(grid(0), 5));
		assertEquals("ガ", script(grid(1), 0));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		host.settle(100);
		assertEquals("きゃ キャ", script(grid(2), 0));
	}

	@Test
	public void learnModeOpensToneLearningAtTheTappedKana() throws Exception {
		chart.findViewById(R.id.learn_text).performClick();
		// Learn mode leaves a single page in the pager.
		assertEquals(1, pager().getAdapter().getCount());
		GridView grid = grid(0);
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		host.settle(100);
		ToneLearnActivity learn = (ToneLearnActivity) host.current();
		// The learning pager opens at the tapped position 5, and its title joins a prefix with the
		// kana.
		assertEquals(5, ((ViewPager) learn.findViewById(R.id.tonelearn_viewpager)).getCurrentItem());
		assertEquals("学习 か", ((TextView) learn.findViewById(R.id.head_custom_layout)
				.findViewById(R.id.head_title)).getText().toString());
	}

	@Test
	public void tipsShowUntilTapped() {
		View tips = chart.findViewById(R.id.fiftytone_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		tips.performClick();
		assertEquals(View.GONE, tips.getVisibility());
		// A newly set-up chart keeps the tips hidden, so the tap's effect outlives the first
		// activity.
		FiftyToneActivity again = Robolectric.setupActivity(FiftyToneActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.fiftytone_tips).getVisibility());
	}

	private ViewPager pager() {
		return (ViewPager) chart.findViewById(R.id.fifty_tone_viewpager);
	}

	/** The grid of the page of a sound type (0 清音, 1 浊音, 2 拗音). */
	private GridView grid(int soundType) {
		// Only pages that are pager children are searched; if no page matches, the test fails with
		// an AssertionError.
		for (int i = 0; i < pager().getChildCount(); i++) {
			GridView grid = (GridView) pager().getChildAt(i).findViewById(R.id.tone_gridview);
			if (((ToneGridAdapter) grid.getAdapter()).getTone(0).getSoundType() == soundType) {
				return grid;
			}
		}
		throw new AssertionError("no page of sound type " + soundType);
	}

	private static String script(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.tone_script)).getText().toString();
	}
}
