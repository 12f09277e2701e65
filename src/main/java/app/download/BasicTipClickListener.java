package app.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

/**
 * Hides the middle lesson's tips and stores them as seen under L_MID_BASIC_TIPS.
 */
public class BasicTipClickListener extends TipsClickListener {

	public BasicTipClickListener(Activity activity, FrameLayout tips, SharedPreferences preferences) {
		// This key holds the seen flag, so readers of it must use the same string.
		super(tips, preferences, "L_MID_BASIC_TIPS");
	}
}
