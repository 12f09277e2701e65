package app.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

/**
 * Hides the middle lesson's tips and stores them as seen under L_EXERC_TIPS.
 */
public class ExerciseTipClickListener extends TipsClickListener {

	/**
	 * The activity is accepted here but only the tips view and preferences go on to the base
	 * listener.
	 */
	public ExerciseTipClickListener(Activity activity, FrameLayout tips, SharedPreferences preferences) {
		// This key differs from the grammar page's L_GRAM_TIPS, so each page's tips are recorded
		// as seen separately.
		super(tips, preferences, "L_EXERC_TIPS");
	}
}
