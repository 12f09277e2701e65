package common;

import android.os.Bundle;

import com.DORLAVIO.biaori.R;

import app.download.LineWordView;

/**
 * The basic page: the lesson's basic sentences (basic.dat) over their audio (lesson_basic.pepm).
 */
public class LessonBasicFragment extends LineWordView {

	public LessonBasicFragment() {
		// 1 is this page's kind for LineWordView; the word page passes 3.
		super(R.layout.lesson_listview_basic, "basic.dat", "lesson_basic.pepm", 1);
	}

	public static LessonBasicFragment newInstance(int num, Bundle bundle) {
		LessonBasicFragment fragment = new LessonBasicFragment();
		// Built by LineWordView, so every lesson page reads its arguments the same way.
		fragment.setArguments(arguments(num, bundle));
		return fragment;
	}
}
