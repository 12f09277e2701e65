package common;

import android.os.Bundle;
import android.view.View;

import com.DORLAVIO.biaori.R;

import app.download.LineWordView;

/**
 * The word page: the lesson's words (words.dat) over their audio (lesson_words.pepm), with
 * dictation: the words are read in random order, with the interval and repeat count of the
 * dictation dialog.
 */
public class LessonWordFragment extends LineWordView {

	public LessonWordFragment() {
		// 3 is this page's kind for LineWordView; the basic page passes 1.
		super(R.layout.lesson_listview_words, "words.dat", "lesson_words.pepm", 3);
	}

	public static LessonWordFragment newInstance(int num, Bundle bundle) {
		LessonWordFragment fragment = new LessonWordFragment();
		fragment.setArguments(arguments(num, bundle));
		return fragment;
	}

	/** The dictation dialog was confirmed: dictation starts with the settings it stored. */
	public void onSelection(SelectionHost host, View view, int pos, Object value) {
		// pos and value are not used: the settings are read from where the dialog stored them.
		startListening();
	}

	public void onPageEnter() {
		refreshProgress();
	}
}
