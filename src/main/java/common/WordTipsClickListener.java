package common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import app.download.TipsClickListener;

/**
 * Hides the lesson's word-page tips and stores them as seen under L_WORD_TIPS.
 */
public class WordTipsClickListener extends TipsClickListener {

	/**
	 * The preference key under which the word tips are marked seen; a new key shows them once
	 * more.
	 */
	public WordTipsClickListener(Activity activity, FrameLayout tips, SharedPreferences preferences) {
		super(tips, preferences, "L_WORD_TIPS");
	}
}
