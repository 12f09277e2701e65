/*
 * Exercises layout code in isolation on the application context with native graphics. rows builds
 * a list adapter over typed rows, while lessonView and tag build a LessonView over at most one
 * line of tags. measure fixes the width and leaves the height free. Layout cases that could run
 * forever go through finishes, which fails them after 20 seconds instead of blocking the run.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.bean.BaseLineObject;
import com.DORLAVIO.biaori.mid.bean.ItemTagObject;
import com.DORLAVIO.biaori.mid.bean.MidLessonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Lesson text laid out in list rows and in the drawn text views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayoutTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void dividerRowsAreRecycledByTheList() {
		ListView list = new ListView(context);
		list.setAdapter(rows(null, "1", "3"));
		// An AT_MOST height makes the ListView measure its rows through the adapter, so rows are
		// built and recycled during measuring.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
		assertEquals(2, list.getCount());
	}

	@Test
	public void aSharedLayoutStaysInTheFirstRow() {
		View shared = new TextView(context);
		BaseResParseAdapter<BaseLineObject> adapter = rows(shared, "1", "1");
		ListView list = new ListView(context);
		// Both rows have type "1". After the second row is built, the shared view must still hang
		// under the first row.
		View first = adapter.getView(0, null, list);
		adapter.getView(1, null, list);
		assertSame(first, shared.getParent());
	}

	@Test
	public void aGrammarPictureRestoresOnlyWhatItSaved() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// A fresh canvas has a save count of 1, so 1 afterwards means every save drawImage made
		// was restored.
		new GramTextView(context, null).drawImage(canvas, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		assertEquals(1, canvas.getSaveCount());
	}

	@Test
	public void aLessonViewMeasuredBeforeItsAdapterIsEmpty() {
		LessonView view = new LessonView(context);
		measure(view, 480);
		// Measured with no adapter set, the view must report zero height.
		assertEquals(0, view.getMeasuredHeight());
	}

	@Test
	public void aLessonWithNoLinesIsEmpty() {
		LessonView view = lessonView(false);
		measure(view, 480);
		// An adapter with an empty line list also gives zero height.
		assertEquals(0, view.getMeasuredHeight());
	}

	@Test
	public void aReadingWordAsWideAsTheLineEndsTheLayout() throws Exception {
		LessonView view = lessonView(true, tag("common", "abc", "x"));
		// The width is measureText("abc") truncated to an int, so 17.6 pixels gives 17. The word
		// is then as wide as the line or a fraction wider.
		finishes(() -> measure(view, (int) view.textPaint.measureText("abc")));
	}

	@Test
	public void aRightAlignedReadingWordAsWideAsTheLineEndsTheLayout() throws Exception {
		LessonView view = lessonView(true, tag("te", "abc", "x"));
		// A te tag is measured with one pixel added to the truncated width, so the line is just
		// wider than the word.
		finishes(() -> measure(view, (int) view.textPaint.measureText("abc") + 1));
	}

	@Test
	public void anIconThatWrapsIsCountedInTheMeasuredHeight() {
		ItemTagObject icon = tag("common", "", "");
		icon.setImg("nav");
		LessonView view = lessonView(false, tag("common", "xxxxxxxxxx", ""), icon);
		// Ten widths of x plus one pixel: if x measures 6 pixels, the width is 61. The ten x fill
		// the first row and the icon wraps to the next.
		int width = 10 * (int) view.textPaint.measureText("x") + 1;
		measure(view, width);
		view.layout(0, 0, width, view.getMeasuredHeight());
		// Layout and a draw run before row is read, so the row count includes the wrapped icon.
		view.draw(new Canvas(Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(view.getMeasuredHeight(), (int) (view.getLineHeight() * view.row));
	}

	/** An adapter over rows of the given line types, with a shared layout or none. */
	private BaseResParseAdapter<BaseLineObject> rows(View shared, String... types) {
		// Each row is given only its line type.
		final List<BaseLineObject> rows = new ArrayList<BaseLineObject>();
		for (String type : types) {
			BaseLineObject row = new BaseLineObject();
			row.setLinetype(type);
			rows.add(row);
		}
		// getAdapterNotifyData returns the whole list for any position. bindView does nothing, so
		// only the base adapter's own row handling runs.
		return new BaseResParseAdapter<BaseLineObject>(context, shared) {
			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public BaseLineObject getItem(int position) {
				return rows.get(position);
			}

			@Override
			public List<BaseLineObject> getAdapterNotifyData(int position) {
				return rows;
			}

			@Override
			public void bindView(BaseLineObject item, int position, LinearLayout ll, View v) {
			}
		};
	}

	/** A view of one original-text line of these tags, or of no line without tags. */
	private LessonView lessonView(boolean superscript, ItemTagObject... tags) {
		ArrayList<MidLessonObject> lines = new ArrayList<MidLessonObject>();
		// Without tags, no line is added and the adapter gets an empty list.
		if (tags.length > 0) {
			MidLessonObject line = new MidLessonObject();
			line.setItem(new ArrayList<ItemTagObject>(Arrays.asList(tags)));
			lines.add(line);
		}
		LessonView view = new LessonView(context);
		// Every view built here uses single mode, with superscripts on or off as asked.
		view.setAdapter(new LessonAdapter(lines, superscript, TextRegionView.MODE_SINGLE));
		return view;
	}

	private static ItemTagObject tag(String name, String content, String superscript) {
		ItemTagObject tag = new ItemTagObject();
		tag.setName(name);
		tag.setContent(content);
		tag.setSuperscript(superscript);
		return tag;
	}

	private static void measure(View view, int width) {
		// Exact width and an unspecified height, so the view chooses its own height.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/** Runs a layout apart, so one that never ends fails the case instead of hanging the run. */
	private static void finishes(Runnable layout) throws Exception {
		// A daemon thread cannot keep the JVM alive if the layout never returns. get throws
		// TimeoutException after 20 s, failing the case, and an exception thrown by the layout
		// arrives wrapped in ExecutionException.
		FutureTask<Void> task = new FutureTask<Void>(layout, null);
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		task.get(20, TimeUnit.SECONDS);
	}
}
