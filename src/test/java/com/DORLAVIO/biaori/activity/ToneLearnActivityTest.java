/*
 * Tests the tone-learning screen, reached the way a user gets there: open the fifty-tone chart,
 * switch it to learn mode and tap a cell. Each test then reads the current pager page through
 * page(), because the pager keeps neighbouring pages as children too. The tests check the page's
 * text, picture and animation, the two sound buttons, paging with next and last, and the writing
 * pad. inkOf measures what the pad has drawn. The script popup's choice of katakana is checked
 * last.
 */
package com.DORLAVIO.biaori.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import app.download.ToneDbState;
import host.AppHost;

/** Tone learning, opened from the chart's learn mode at か: pictures, sounds, paging, writing pad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToneLearnActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;
	private ToneLearnActivity learn;

	@Before
	public void openAtKa() throws Exception {
		host = new AppHost();
		// The chart and the learn page need the tone table, so setup waits until it has loaded.
		TestServer.waitFor(() -> ToneDbState.loaded);
		FiftyToneActivity chart = (FiftyToneActivity) host.start(new Intent(app, FiftyToneActivity.class));
		chart.findViewById(R.id.learn_text).performClick();
		ViewPager pages = (ViewPager) chart.findViewById(R.id.fifty_tone_viewpager);
		GridView grid = (GridView) pages.getChildAt(0).findViewById(R.id.tone_gridview);
		// Cell 5 of the chart's first page is the one the assertions expect to be か.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		// Settling lets the started learn activity come up, so current() returns it and not the
		// chart.
		host.settle(100);
		learn = (ToneLearnActivity) host.current();
	}

	@Test
	public void pageShowsTheKanaWithItsPicturesAndExample() {
		assertEquals("学习 か", title());
		assertEquals("发音：ka ", text(R.id.tonelearn_text));
		assertEquals("かさ(傘)", text(R.id.tonelearn_exmcontent));
		assertEquals("伞", text(R.id.tonelearn_exmcontent_translate));
		assertNotNull(page().findViewById(R.id.tonelearn_showpic).getBackground());
		ImageView gif = (ImageView) page().findViewById(R.id.tonelearn_showgif);
		// The gif is animating when the page opens, and a tap on it stops the animation.
		assertTrue(((Animatable) gif.getDrawable()).isRunning());
		gif.performClick();
		assertFalse(((Animatable) gif.getDrawable()).isRunning());
	}

	@Test
	public void bothHornsPlayTheirSounds() throws Exception {
		page().findViewById(R.id.tonelearn_showhorn_layout).performClick();
		assertEquals(View.VISIBLE, page().findViewById(R.id.tonelearn_showhorn_anim).getVisibility());
		// After 500 ms the player has advanced past 0, and the sound has been written to external
		// storage as a .pepm file.
		host.settle(500);
		assertTrue(learn.playerBinder.getCurrentPosition() > 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/tone/mp3/qingyin/ka.pepm").exists());
		// Idling the clock by the media length lets playback end, which hides the horn animation
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.MEDIA_DURATION_MS));
		assertEquals(View.GONE, page().findViewById(R.id.tonelearn_showhorn_anim).getVisibility());

		page().findViewById(R.id.tonelearn_exmhorn_layout).performClick();
		assertEquals(View.VISIBLE, page().findViewById(R.id.tonelearn_exmhorn_anim).getVisibility());
		host.settle(500);
		assertTrue(learn.playerBinder.getCurrentPosition() > 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/tone/mp3/exm_ping/kasa.pepm").exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.MEDIA_DURATION_MS));
		assertEquals(View.GONE, page().findViewById(R.id.tonelearn_exmhorn_anim).getVisibility());
	}

	@Test
	public void lastAndNextPage() throws Exception {
		learn.findViewById(R.id.tonelearn_next).performClick();
		host.settle(300);
		assertEquals("学习 き", title());
		assertEquals("发音：ki ", text(R.id.tonelearn_text));
		learn.findViewById(R.id.tonelearn_last).performClick();
		// Starting from か, next gives き; two lasts go back through か to お.
		learn.findViewById(R.id.tonelearn_last).performClick();
		host.settle(300);
		assertEquals("学习 お", title());
	}

	@Test
	public void writingPadDrawsUntilReset() throws Exception {
		SlidingDrawer drawer = (SlidingDrawer) learn.findViewById(R.id.tonelearn_slidingdrawer);
		// The show button opens the sliding drawer; its animation needs the 1000 ms settle before
		// isOpened() is true.
		page().findViewById(R.id.tonelearn_showbtn).performClick();
		host.settle(1000);
		assertTrue(drawer.isOpened());
		View pad = learn.findViewById(R.id.tonelearn_paintview);
		// The three events share one timestamp and trace a stroke from (20,20) through (120,60) to
		// (140,90).
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 140, 90, 0));
		assertTrue(inkOf(pad) > 0);
		learn.findViewById(R.id.tonelearn_reset).performClick();
		// Reset must clear the pad to no drawn pixels at all.
		assertEquals(0, inkOf(pad));
		learn.findViewById(R.id.tonelearn_close).performClick();
		host.settle(1000);
		assertFalse(drawer.isOpened());
	}

	@Test
	public void scriptChoiceShowsKatakana() throws Exception {
		learn.findViewById(R.id.head_custom_layout).findViewById(R.id.popclick_text).performClick();
		ListView list = (ListView) ToneLearnActivity.getPopupWindow(learn).getContentView()
				.findViewById(R.id.tone_poplist);
		// The script popup offers two entries; index 1 switches the page to katakana.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		host.settle(1000);
		assertEquals("学习 カ", title());
		assertEquals("カメラ", text(R.id.tonelearn_exmcontent));
	}

	private String title() {
		return ((TextView) learn.findViewById(R.id.head_custom_layout).findViewById(R.id.head_title))
				.getText().toString();
	}

	/** The page of the pager's current item. */
	private View page() {
		ViewPager pager = (ViewPager) learn.findViewById(R.id.tonelearn_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are laid side by side, each one pager-width wide, so the current page starts
			// at currentItem × width. For example, item 2 in a 480-pixel pager starts at 960.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page in view");
	}

	private String text(int id) {
		return ((TextView) page().findViewById(id)).getText().toString();
	}

	/** How many pixels of the view are drawn on. */
	private static int inkOf(View view) {
		// The view is drawn into an ARGB bitmap, and every pixel with any non-zero channel, alpha
		// included, is counted. The reset check expecting 0 therefore means an empty pad draws
		// nothing.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int ink = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) != 0) {
					ink++;
				}
			}
		}
		return ink;
	}
}
