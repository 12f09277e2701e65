package com.DORLAVIO.biaori.mid.activity;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.DORLAVIO.biaori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.download.LessonAdapter;
import app.download.LessonSimpleView;

/** The developer screen that shows the tag markup of /sdcard/PEP/res_test.txt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiddleLessonTestActivityTest {

	@Test
	public void showsTheTagsOfTheTestFile() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "PEP/res_test.txt");
		file.getParentFile().mkdirs();
		Files.copy(new File("stubs/data/res_test.txt").toPath(), file.toPath());
		MiddleLessonTestActivity activity = Robolectric.setupActivity(MiddleLessonTestActivity.class);
		LessonSimpleView view = (LessonSimpleView) activity.findViewById(R.id.testview);
		Field adapter = LessonSimpleView.class.getDeclaredField("adapter");
		adapter.setAccessible(true);
		assertEquals(10, ((LessonAdapter) adapter.get(view)).getItems().get(0).getItem().size());
		assertEquals(100 * view.getLineHeight(), view.getHeight());
	}
}
