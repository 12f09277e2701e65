package app.download;

import android.os.Bundle;

/**
 * The text page of a middle lesson: the lines of text.dat with lesson_text.pepm, drawn and played
 * as the conversation page does.
 */
public class ReadFragment extends ExerciseView {

	public ReadFragment() {
		// One text region per line, where the word page uses MODE_TRIPLE.
		super("text.dat", "lesson_text.pepm", TextRegionView.MODE_SINGLE);
	}

	public static ReadFragment newInstance(int num, Bundle b) {
		return withArguments(new ReadFragment(), num, b);
	}
}
