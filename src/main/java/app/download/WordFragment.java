package app.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DORLAVIO.biaori.R;

import common.SelectionHost;

/**
 * The word page of a middle lesson: the words of words.dat with lesson_words.pepm, drawn and played
 * as the conversation page does, word and translation at first; its headset button starts or
 * stops dictation.
 */
public class WordFragment extends ExerciseView {

	public WordFragment() {
		// Three text regions per word, where the text page uses MODE_SINGLE.
		super("words.dat", "lesson_words.pepm", TextRegionView.MODE_TRIPLE);
	}

	public static WordFragment newInstance(int num, Bundle b) {
		return withArguments(new WordFragment(), num, b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		View dicateButton = root.findViewById(R.id.imageButtonDicate);
		// Made visible here for the word page, on top of the shared layout.
		dicateButton.setVisibility(View.VISIBLE);
		dicateButton.setOnClickListener(new DicateStartClickListener(this));
		return root;
	}

	/** The dictation dialog was confirmed: dictation starts with the settings it stored. */
	public void onSelection(SelectionHost host, View view, int pos, Object value) {
		// The chosen pos and value are not used here.
		startListening();
	}

	public void onPageEnter() {
		// Progress is refreshed each time the page is entered.
		refreshProgress();
	}
}
