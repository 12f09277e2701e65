/*
 * Drives the primary lesson screen under Robolectric against a lesson unpacked into external
 * storage before each case. Each test calls open, which launches the activity with the lesson path
 * as an intent extra. It then waits through settle until the pager has an adapter and pages 0, 1
 * and 3 each have a player. settle lets background work and the main looper move together: it
 * advances the looper clock, sleeps briefly in real time and polls a condition. page, list and
 * text pull fragments, list views and visible row text out of the pager so assertions can compare
 * what each tab shows.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activity.LessonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import common.LessonPagerAdapter;
import common.LessonWordFragment;
import host.AppHost;

/** The primary lesson screen on the free unit's first lesson, started directly behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {
	/**
	 * Path of the lesson under the external storage root. It is passed as the jsonUrl extra and is
	 * also joined onto the storage directory with new File, where the leading slash still resolves
	 * beneath that directory.
	 */
	static final String LESSON = "/PEP/BiaoRi/book1/book1-unit1/lesson1";

	/**
	 * Set by open, or directly in the folder case, and null until then, so every helper that reads
	 * it needs open first.
	 */
	private LessonActivity activity;
	/**
	 * Found by id after launch; page and list reach each tab's fragment through this pager's
	 * adapter.
	 */
	private ViewPager pager;

	/** Unpacks the bundled free unit as the first run does. */
	@Before
	public void unpackFreeUnit() throws Exception {
		// An AppHost is built before the unpacking starts, as in the other lesson tests.
		new AppHost();
		// get blocks until the unpack task has finished, so every case starts with the lesson
		// files already on disk.
		new UnzipTask().execute().get();
	}

	/**
	 * Sends position 1, the lesson path as jsonUrl and the title as lessTitle;
	 * eachTabShowsTheLesson expects this same title in lesson_title. Page 2 is left out of the
	 * wait because page returns null for it, and page 4 is not waited on.
	 */
	private void open(String lesson) throws Exception {
		Intent intent = new Intent().putExtra("position", 1).putExtra("jsonUrl", lesson)
				.putExtra("lessTitle", "第1课 はじめまして");
		activity = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.vContentPager);
		settle(() -> pager.getAdapter() != null && page(0).player != null && page(1).player != null
				&& page(3).player != null);
	}

	/** Runs the main looper (its clock moving by step) while background work goes on. */
	private void settle(Callable<Boolean> done) throws Exception {
		// A step of 0 only runs tasks already due on the main looper without moving its clock, so
		// this form suits waits on background threads rather than on timed playback.
		settle(0, done);
	}

	/**
	 * Polls up to 400 times, checking done before each round so no time passes once it already
	 * holds. Each round advances the looper clock by step milliseconds and sleeps 10 ms of real
	 * time so other threads can progress. With step 500 that covers up to 200 s of looper time and
	 * about 4 s of real sleep. If done is still false after the last round, the final assertTrue
	 * fails the case.
	 */
	private void settle(long step, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	private BasePlayFragment page(int tab) {
		// Tab 2 always yields null here, so grammar checks reach their list through the activity
		// instead. Every other tab is cast to BasePlayFragment straight from the adapter's
		// getItem.
		return tab == 2 ? null : (BasePlayFragment) ((LessonPagerAdapter) pager.getAdapter()).getItem(tab);
	}

	private ListView list(int tab, int id) {
		// Looks the id up inside the tab's own fragment view, so lesson_listview on tabs 0 and 3
		// resolves to each page's own list.
		return (ListView) page(tab).getView().findViewById(id);
	}

	/** The texts a row shows, joined. */
	private static String text(View view) {
		// Hidden or gone views add nothing, so a row's text comes only from what is visible.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// A TextView ends the walk with its full text; its children are not visited.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		// Children are joined in order with no separator, so two visible TextViews reading "a" and
		// "b" give "ab". A view that is neither a TextView nor a ViewGroup adds "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	private int color(int id) {
		// Resolves a colour resource to the int that getCurrentTextColor reports, so the highlight
		// checks compare like with like.
		return activity.getResources().getColor(id);
	}

	@Test
	public void eachTabShowsTheLesson() throws Exception {
		open(LESSON);
		assertEquals("第1课 はじめまして", ((TextView) activity.findViewById(R.id.lesson_title)).getText().toString());
		assertEquals("1.李さんは中国人です。", text(list(0, R.id.lesson_listview).getChildAt(0)));
		assertTrue(text(list(1, R.id.lesson_listview_app).getChildAt(1)).startsWith("李：はじめまして。李です。"));
		ExpandableGroupView grammar = (ExpandableGroupView) activity.findViewById(R.id.listview_gram);
		assertEquals(3, grammar.getExpandableListAdapter().getGroupCount());
		// Expanding the last of the three groups and idling lets the list rebuild. With the groups
		// as rows 0 to 2, row 3 is then the first child of group 2.
		grammar.expandGroup(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(grammar.getChildAt(3)).contains("句尾加「か」表示疑问。"));
		assertEquals("中国人(ちゅうごくじん)〔名〕中国人", text(list(3, R.id.lesson_listview).getChildAt(0)));
		ListView exercise = list(4, R.id.lesson_exes_content_listview);
		// Row 0 of the exercise list ends with the heading, so endsWith allows for other visible
		// text before it in the row; row 1 holds the first question.
		assertTrue(text(exercise.getChildAt(0)).endsWith("1. 録音を聞いて答えなさい。"));
		assertEquals("(1) 李さんは何人ですか。", text(exercise.getChildAt(1)));
	}

	@Test
	public void grammarHeaderFloatsAndATapOnItClosesItsGroup() throws Exception {
		open(LESSON);
		// Makes the grammar tab current so its list is the one on screen.
		pager.setCurrentItem(2);
		ExpandableGroupView grammar = (ExpandableGroupView) activity.findViewById(R.id.listview_gram);
		grammar.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// a short list, scrolled to the group's first child: its header floats
		int width = grammar.getWidth();
		// Flat position 1 is group 0's first child, placed at the very top, so group 0's own
		// header row has scrolled off.
		grammar.setSelectionFromTop(1, 0);
		// An exact height of 60 pixels keeps the list short. Layout and a draw onto a throwaway
		// bitmap then run at that size before groupPosition is read.
		grammar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		grammar.layout(0, 0, width, 60);
		grammar.draw(new Canvas(Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888)));
		assertEquals(0, grammar.groupPosition);
		// Down at time 0 and up at time 50, both at (20, 5), form a tap in the top few pixels
		// where the floating header sits. The group under it is expected to collapse.
		grammar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 5, 0));
		grammar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(grammar.isGroupExpanded(0));
	}

	@Test
	public void anExerciseTitlePlaysItsRecording() throws Exception {
		open(LESSON);
		pager.setCurrentItem(4);
		BasePlayFragment exercise = page(4);
		// The exercise heading is the first child of row 0. Its text is Spanned, and its first
		// ClickableSpan is clicked directly, as a touch on the link would.
		TextView title = (TextView) ((ViewGroup) list(4, R.id.lesson_exes_content_listview).getChildAt(0)).getChildAt(0);
		((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class)[0].onClick(title);
		// Playback starts off the main thread, so settle polls until the page has a player and
		// reports playing.
		settle(() -> exercise.player != null && exercise.playing);
		assertEquals(View.VISIBLE, exercise.getView().findViewById(R.id.contentPlayerLayout).getVisibility());
	}

	@Test
	public void twoQuestionsAreWalkedWithNextAndBack() throws Exception {
		// Lesson 2 is opened because its exercise page holds two questions.
		open("/PEP/BiaoRi/book1/book1-unit1/lesson2");
		pager.setCurrentItem(4);
		View exercise = page(4).getView();
		// Next on the first of two questions reaches the last one: back appears and next hides, as
		// nothing follows.
		exercise.findViewById(R.id.lesson_exes_next_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, exercise.findViewById(R.id.lesson_exes_last_btn).getVisibility());
		assertEquals(View.INVISIBLE, exercise.findViewById(R.id.lesson_exes_next_btn).getVisibility());
		// Back returns to the first question, which shows next again.
		exercise.findViewById(R.id.lesson_exes_last_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, exercise.findViewById(R.id.lesson_exes_next_btn).getVisibility());
	}

	@Test
	public void tappingALinePlaysItsSpanAndLightsIt() throws Exception {
		open(LESSON);
		pager.setCurrentItem(1);
		BasePlayFragment apps = page(1);
		ListView lines = list(1, R.id.lesson_listview_app);
		// Clicks row 2 with position and id 2. The player is expected at the line's start, near 3
		// s, within 300 ms either way.
		lines.performItemClick(lines.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3000, apps.player.getCurrentPosition(), 300);
		assertEquals(color(R.color.tone_onfocus), ((TextView) lines.getChildAt(2).findViewById(R.id.txt_apps_content)).getCurrentTextColor());
		// One second of looper time moves playback to about 4 s, so it keeps playing from the
		// jump.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(4000, apps.player.getCurrentPosition(), 300);
		// the span (3.0 s to 5.0 s) ends: playback stops there and the line goes back to normal
		settle(500, () -> apps.getPlayMode() == null);
		// Once play mode is cleared, a further second of looper time must leave the position where
		// it is, showing playback stopped rather than only leaving the line.
		int stop = apps.player.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(stop, apps.player.getCurrentPosition());
		assertEquals(color(R.color.gray), ((TextView) lines.getChildAt(2).findViewById(R.id.txt_apps_content)).getCurrentTextColor());
	}

	@Test
	public void playerPlaysPausesSeeksAndLightsTheLineItIsIn() throws Exception {
		open(LESSON);
		BasePlayFragment basic = page(0);
		View bar = basic.getView();
		// The first press starts playback; steps of 100 ms then advance the looper until the
		// position passes 4 s.
		bar.findViewById(R.id.imageButtonPlay).performClick();
		settle(100, () -> basic.player.getCurrentPosition() > 4000);
		settle(() -> ((LineWordView) basic).currentIndex == 1);
		// The second press on the same button pauses, and a further second must not move the
		// position.
		bar.findViewById(R.id.imageButtonPlay).performClick();
		int paused = basic.player.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(paused, basic.player.getCurrentPosition());
		SeekBar seekBar = (SeekBar) bar.findViewById(R.id.seekBarPlay);
		// setProgress alone does not call onStopTrackingTouch, so a listener on this page is built
		// and called by hand to perform the seek.
		seekBar.setProgress(seekBar.getMax() / 2);
		new ProgressListener(basic).onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		// Half the bar maps to exactly half of AppHost.MEDIA_DURATION_MS, and the time label then
		// reads 00:05.
		assertEquals(AppHost.MEDIA_DURATION_MS / 2, basic.player.getCurrentPosition());
		assertEquals("00:05", ((TextView) bar.findViewById(R.id.tvPlayCurrentTime)).getText().toString());
	}

	@Test
	public void randomModePlaysEachLineOnceThenStops() throws Exception {
		open(LESSON);
		BasePlayFragment basic = page(0);
		// Random mode is switched on before play; playing is already true right after the click,
		// with no looper run.
		basic.getView().findViewById(R.id.imageButtonRandom).performClick();
		basic.getView().findViewById(R.id.imageButtonPlay).performClick();
		assertTrue(basic.playing);
		// Waits in 300 ms steps until playback ends by itself.
		settle(300, () -> !basic.playing);
		// every line was tried once, and playback stopped inside the last one it played
		assertEquals(3, basic.getLineWords().size());
		assertTrue(basic.player.getCurrentPosition() < 10000);
	}

	@Test
	public void languageChoiceSwitchesTheText() throws Exception {
		open(LESSON);
		// Opens the language popup; its list is then taken from the activity's popup content.
		activity.findViewById(R.id.lesson_popclick_language).performClick();
		ListView languages = (ListView) LessonActivity.getLanguagePopup(activity).getContentView()
				.findViewById(R.id.language_poplist);
		// The shadow click calls the list's item listener for position 1, choosing 译文.
		shadowOf(languages).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("译文", ((TextView) activity.findViewById(R.id.lesson_popclick_language)).getText().toString());
		// Tab 0's first row now shows the translated sentence in place of the original.
		assertEquals("小李是中国人。", text(list(0, R.id.lesson_listview).getChildAt(0)));
		// the other pages keep their own choice: the word page shows both
		pager.setCurrentItem(3);
		assertEquals("对照", ((TextView) activity.findViewById(R.id.lesson_popclick_language)).getText().toString());
	}

	@Test
	public void dictationSavesItsSettingsAndReadsEveryWord() throws Exception {
		open(LESSON);
		pager.setCurrentItem(3);
		// The word page is cast to LessonWordFragment here and to BasePlayFragment further down,
		// to read currentIndex.
		LessonWordFragment words = (LessonWordFragment) page(3);
		words.getView().findViewById(R.id.imageButtonDicate).performClick();
		// The dicate button shows the dialog, which is then fetched once it is committed and
		// showing.
		DicateDialogFragment dialog = shownDialog(activity);
		((WheelPicker) dialog.getDialog().findViewById(R.id.intervalDuration)).setSeletion(1);
		((WheelPicker) dialog.getDialog().findViewById(R.id.repeatCount)).setSeletion(2);
		// Start saves both wheel positions to the "dicate" preferences and begins dictation at
		// once.
		dialog.getDialog().findViewById(R.id.dicateStart).performClick();
		assertTrue(words.isListening());
		assertEquals(1, activity.getSharedPreferences("dicate", 0).getInt("INTERVAL_DURATION", 0));
		assertEquals(2, activity.getSharedPreferences("dicate", 0).getInt("REPEAT_COUNT", 0));
		// four words, each read twice
		settle(400, () -> !words.isListening());
		// currentIndex counts readings, so it ends at the product of words and repeats, not at the
		// word count.
		assertEquals(8, ((BasePlayFragment) words).currentIndex);
		// the dialog opens again on the saved settings
		words.getView().findViewById(R.id.imageButtonDicate).performClick();
		dialog = shownDialog(activity);
		assertEquals(1, ((WheelPicker) dialog.getDialog().findViewById(R.id.intervalDuration)).getSeletion());
		assertEquals(2, ((WheelPicker) dialog.getDialog().findViewById(R.id.repeatCount)).getSeletion());
	}

	/** Shown from a screen that runs no dictation (Settings), the dialog only saves. */
	@Test
	public void dictationDialogElsewhereOnlySaves() {
		// A plain Activity with no dictation page hosts the dialog.
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		DicateDialogFragment.newInstance().show(settings.getFragmentManager(), "");
		DicateDialogFragment dialog = shownDialog(settings);
		((WheelPicker) dialog.getDialog().findViewById(R.id.intervalDuration)).setSeletion(5);
		// Start still writes the interval here. Idling then lets the dismissal complete, after
		// which the dialog is no longer added.
		dialog.getDialog().findViewById(R.id.dicateStart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, settings.getSharedPreferences("dicate", 0).getInt("INTERVAL_DURATION", 0));
		assertFalse(dialog.isAdded());
	}

	private static DicateDialogFragment shownDialog(Activity activity) {
		// Idles first so a pending show is committed. A dialog that is missing, or not showing,
		// then fails the case here.
		shadowOf(Looper.getMainLooper()).idle();
		// Looks the dialog up under the same tag the Settings case shows it with.
		DicateDialogFragment dialog = (DicateDialogFragment) activity.getFragmentManager().findFragmentByTag("");
		assertNotNull(dialog);
		assertTrue(dialog.getDialog().isShowing());
		return dialog;
	}

	/** A data file signed for another lesson folder is refused: the screen closes. */
	@Test
	public void dataOfAnotherFolderClosesTheLesson() throws Exception {
		File lesson = new File(Environment.getExternalStorageDirectory(), LESSON);
		// Creates a folder named copied beside lesson1 in the same unit.
		File copy = new File(lesson.getParentFile(), "copied");
		copy.mkdirs();
		// Reads apps.dat as UTF-8 text so it can be edited as a string.
		String apps = new String(Files.readAllBytes(new File(lesson, "apps.dat").toPath()), "UTF-8");
		// The first brace gains a folder_sign field naming the original folder, so {"a":1} becomes
		// {"folder_sign":"/PEP/BiaoRi/book1/book1-unit1/lesson1","a":1}. Only apps.dat is written
		// into the new folder.
		Files.write(new File(copy, "apps.dat").toPath(),
				apps.replaceFirst("\\{", "{\"folder_sign\":\"" + LESSON + "\",").getBytes("UTF-8"));
		// jsonUrl points at the copied folder, whose path no longer matches the sign inside its
		// data.
		Intent intent = new Intent().putExtra("position", 1).putExtra("jsonUrl", LESSON.replace("lesson1", "copied"))
				.putExtra("lessTitle", "");
		activity = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
		// Passes once the activity is finishing after reading that data.
		settle(() -> activity.isFinishing());
	}
}
