package app.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

/**
 * Hides the middle lesson's tips and stores them as seen under L_GRAM_TIPS.
 */
public class GrammarTipClickListener extends TipsClickListener {

	public GrammarTipClickListener(Activity activity, FrameLayout tips, SharedPreferences preferences) {
		// This key differs from L_EXERC_TIPS, so each page's tips are recorded as seen separately.
		super(tips, preferences, "L_GRAM_TIPS");
	}
}
