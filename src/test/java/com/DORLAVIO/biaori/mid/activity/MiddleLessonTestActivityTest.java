package com.DORLAVIO.biaori.mid.activity;

import static org.junit.Assert.assertEquals;

import com.DORLAVIO.biaori.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import app.download.LessonAdapter;
import app.download.LessonSimpleView;
import host.AppHost;

/** The developer screen that shows the tag markup of /sdcard/PEP/res_test.txt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiddleLessonTestActivityTest {

	@Test
	public void showsTheTagsOfTheTestFile() throws Exception {
		// the host puts the test file on the external storage, as a developer's device holds it
		new AppHost();
		MiddleLessonTestActivity activity = Robolectric.setupActivity(MiddleLessonTestActivity.class);
		LessonSimpleView view = (LessonSimpleView) activity.findViewById(R.id.testview);
		Field adapter = LessonSimpleView.class.getDeclaredField("adapter");
		adapter.setAccessible(true);
		assertEquals(10, ((LessonAdapter) adapter.get(view)).getItems().get(0).getItem().size());
		assertEquals(100 * view.getLineHeight(), view.getHeight());
	}
}
