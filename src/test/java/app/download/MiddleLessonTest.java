/*
 * Drives the middle lesson screen with native graphics so text really measures and draws. Before
 * each case, openLesson copies every lesson folder under stubs/data/book2-unit1 into the unit
 * folder in external storage. It then opens lesson 1 and waits through TestServer.waitFor until
 * the pager has an adapter and page 4 has a view. Text is rebuilt by joining tag contents, and
 * private fields such as an adapter or a hit rectangle are read by reflection. tap and
 * chooseLanguage play the user's touches and the language popup on whichever page is current.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.TestServer;
import com.DORLAVIO.biaori.activity.ImageDetailsActivity;
import com.DORLAVIO.biaori.mid.activity.MiddleLessonActivity;
import com.DORLAVIO.biaori.mid.bean.ItemTagObject;
import com.DORLAVIO.biaori.mid.bean.MidLessonObject;
import com.DORLAVIO.biaori.view.ZoomImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import host.AppHost;

/** The middle lesson screen on book 2's first unit, started directly behind the licence. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiddleLessonTest {
	/**
	 * Path of the lesson under external storage; it is also expected back as the sdcard_image_path
	 * extra when a picture opens.
	 */
	static final String LESSON = "/PEP/BiaoRi/book2/book2-unit1/lesson1";

	private MiddleLessonActivity activity;
	private ViewPager pager;

	/** Unpacks the sample unit as a download would, and opens its first lesson. */
	@Before
	public void openLesson() throws Exception {
		// An AppHost is built first, as in the other lesson tests.
		new AppHost();
		File unit = new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/book2/book2-unit1");
		// Each entry is taken as a lesson folder. Its files are copied one level deep with
		// REPLACE_EXISTING, so a file already there is overwritten rather than making the copy
		// throw.
		for (File lesson : new File("stubs/data/book2-unit1").listFiles()) {
			new File(unit, lesson.getName()).mkdirs();
			for (File file : lesson.listFiles()) {
				Files.copy(file.toPath(), new File(unit, lesson.getName() + "/" + file.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		open(LESSON);
	}

	private void open(String lesson) throws Exception {
		// Names MiddleLessonActivity explicitly and sends the same three extras as the primary
		// lesson screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiddleLessonActivity.class)
				.putExtra("position", 1).putExtra("jsonUrl", lesson).putExtra("lessTitle", "第1课 新しい町");
		activity = Robolectric.buildActivity(MiddleLessonActivity.class, intent).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.vContentPager);
		// Page 4's view is the last condition, so exercise checks can read it straight after open
		// returns.
		TestServer.waitFor(() -> pager.getAdapter() != null && page(4).getView() != null);
	}

	private BaseFragment page(int tab) {
		// Every tab, page 2 included, is cast to BaseFragment.
		return (BaseFragment) ((common.LessonPagerAdapter) pager.getAdapter()).getItem(tab);
	}

	private static String text(ArrayList<ItemTagObject> tags) {
		StringBuilder text = new StringBuilder();
		// Contents are joined with no separator, so a line split across several tags reads as one
		// string.
		for (ItemTagObject tag : tags) {
			text.append(tag.getContent());
		}
		return text.toString();
	}

	private static String text(LessonAdapter adapter, int line) {
		return text(adapter.getItems().get(line).getItem());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, so the field must be declared
		// there and not in a superclass.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private String language() {
		return ((TextView) activity.findViewById(R.id.lesson_popclick_language)).getText().toString();
	}

	private void chooseLanguage(int position) {
		activity.findViewById(R.id.lesson_popclick_language).performClick();
		ListView list = (ListView) MiddleLessonActivity.getLanguagePopup(activity).getContentView()
				.findViewById(R.id.language_poplist);
		// Clicks with a null view, using the position as the id too. Idling lets the choice apply
		// before the label is read.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view, float x, float y) {
		// Both events use the current uptime as down time, and the up follows 50 ms later at the
		// same point, which forms a tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void eachTabShowsTheSample() throws Exception {
		ExerciseView conversation = (ExerciseView) page(0);
		assertEquals("第1課　新しい町", text(conversation.adapter, 0));
		assertEquals("李：はじめまして。李です。先週、北京から来ました。", text(conversation.adapter, 2));
		// The conversation view must be taller than five line heights, so its lines are laid out
		// and not measured as empty.
		assertTrue(conversation.view.getHeight() > 5 * conversation.view.getLineHeight());
		assertEquals("本文　わたしの町", text(((ReadFragment) page(1)).adapter, 0));
		GrammarFragment grammar = (GrammarFragment) page(2);
		assertEquals("文法１　～に住んでいます", text(grammar.adapter, 0));
		assertTrue(grammar.view.getHeight() > 0);
		WordFragment words = (WordFragment) page(3);
		assertEquals("町（名）", text(words.adapter, 1));
		// The word page starts in triple mode.
		assertEquals(TextRegionView.MODE_TRIPLE, words.adapter.getMode());
		View exercise = page(4).getView();
		QuestionView question = (QuestionView) exercise.findViewById(R.id.ques_view);
		// The question's adapter is private to QuestionView and read by reflection.
		ItemAdapter item = field(question, "adapter");
		assertEquals("録音を聞いて、質問に答えなさい。", text(item.getItem().getTitle()));
		assertTrue(question.getHeight() > 0);
		// Two answers and two dots are shown, one dot per question.
		assertEquals(2, ((ListView) exercise.findViewById(R.id.lesson_exes_answer_listview)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) exercise.findViewById(R.id.lesson_exes_dot_layout)).getChildCount());
	}

	@Test
	public void exerciseGroupChoiceShowsThatGroup() throws Exception {
		// On tab 4 the language button names exercise groups instead of languages, starting with
		// the first group.
		pager.setCurrentItem(4);
		assertEquals("会话练习", language());
		chooseLanguage(1);
		assertEquals("课文练习", language());
		View exercise = page(4).getView();
		// This adapter is fetched once and reused after the second choice. The later title check
		// therefore shows the same adapter is refilled, not replaced.
		ItemAdapter item = field(exercise.findViewById(R.id.ques_view), "adapter");
		assertEquals("絵を見て、答えなさい。", text(item.getItem().getTitle()));
		// The second group has one question, so one dot.
		assertEquals(1, ((ViewGroup) exercise.findViewById(R.id.lesson_exes_dot_layout)).getChildCount());
		chooseLanguage(2);
		assertEquals("综合练习", language());
		assertEquals("本文を読んで、答えなさい。", text(item.getItem().getTitle()));
	}

	@Test
	public void lessonWithoutExercisesOpensWithNoneShown() throws Exception {
		// Removes lesson 2's exercise file after the copy. The lesson still opens, with next
		// hidden.
		new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/book2/book2-unit1/lesson2/exes.dat").delete();
		open("/PEP/BiaoRi/book2/book2-unit1/lesson2");
		assertEquals(View.INVISIBLE, page(4).getView().findViewById(R.id.lesson_exes_next_btn).getVisibility());
	}

	@Test
	public void headsetPlaysTheItemsAudioAndStopsIt() throws Exception {
		View exercise = page(4).getView();
		QuestionView question = (QuestionView) exercise.findViewById(R.id.ques_view);
		// The headset's hit rectangle is private; tapping its centre toggles the item's audio.
		Rect headset = field(question, "headsetRect");
		tap(question, headset.centerX(), headset.centerY());
		shadowOf(Looper.getMainLooper()).idle();
		// The player is created off the main thread, so the check waits for it before reading the
		// layout.
		TestServer.waitFor(() -> ((ExerciseFragment) page(4)).player != null);
		assertEquals(View.VISIBLE, exercise.findViewById(R.id.contentPlayerLayout).getVisibility());
		tap(question, headset.centerX(), headset.centerY());
		shadowOf(Looper.getMainLooper()).idle();
		// The second tap hides the player layout as GONE, not merely INVISIBLE.
		assertEquals(View.GONE, exercise.findViewById(R.id.contentPlayerLayout).getVisibility());
	}

	@Test
	public void tappedLinePlaysAndLanguageChangesTheText() throws Exception {
		ExerciseView conversation = (ExerciseView) page(0);
		TestServer.waitFor(() -> conversation.player != null);
		MidLessonObject line = conversation.lines.get(3);
		tap(conversation.view, (line.getStartX() + line.getEndX()) / 2, (line.getStartY() + line.getEndY()) / 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, conversation.adapter.getCurrentIndex());
		assertEquals(5000, conversation.player.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// One second of looper time later the position is 6000, so playback runs on from the
		// line's start.
		assertEquals(6000, conversation.player.getCurrentPosition());
		chooseLanguage(1);
		assertEquals("译文", language());
		// Choosing the translation switches the conversation adapter to double mode.
		assertEquals(TextRegionView.MODE_DOUBLE, conversation.adapter.getMode());
	}

	@Test
	public void playingLightsTheLineItIsIn() throws Exception {
		ExerciseView conversation = (ExerciseView) page(0);
		TestServer.waitFor(() -> conversation.player != null);
		conversation.getView().findViewById(R.id.imageButtonPlay).performClick();
		for (int i = 0; i < 100 && conversation.player.getCurrentPosition() < 6000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		TestServer.waitFor(() -> conversation.adapter.getCurrentIndex() == 3);
	}

	@Test
	public void pictureOpensZoomableInImageDetails() throws Exception {
		LessonView view = ((ExerciseView) page(0)).view;
		// Draws once before the tap, then takes the picture's bounds from regions.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		TextRegionView.Region picture = view.regions.get(0);
		tap(view, (picture.left + picture.right) / 2, (picture.top + picture.bottom) / 2);
		// The tap starts ImageDetailsActivity; its intent carries the picture's file name and the
		// lesson path.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("pic1.pepp", details.getStringExtra("image_path"));
		assertEquals(LESSON, details.getStringExtra("sdcard_image_path"));
		// Starts the details screen from that very intent.
		ImageDetailsActivity screen = Robolectric.buildActivity(ImageDetailsActivity.class, details).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ZoomImageView zoom = (ZoomImageView) screen.findViewById(R.id.image_detail_zoom);
		assertEquals(160, zoom.getDrawable().getIntrinsicWidth());
		// The scale after fitting the 160-pixel image is the baseline for the zoom check.
		float fitted = scale(zoom);
		long t = SystemClock.uptimeMillis();
		// Two taps 150 ms apart at (50, 50) form a double tap, which is expected to double the
		// fitted scale.
		for (long down : new long[] { t, t + 150 }) {
			zoom.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
			zoom.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		}
		assertEquals(2 * fitted, scale(zoom), 0.001);
	}

	private static float scale(ZoomImageView view) {
		// The image matrix has nine values, and MSCALE_X is its horizontal scale.
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
