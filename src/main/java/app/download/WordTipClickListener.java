package app.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

/**
 * Hides the middle lesson's tips and stores them as seen under L_MID_WORD_TIPS.
 */
public class WordTipClickListener extends TipsClickListener {

	public WordTipClickListener(Activity activity, FrameLayout tips, SharedPreferences preferences) {
		// The activity is not used. This screen's key is fixed.
		super(tips, preferences, "L_MID_WORD_TIPS");
	}
}
