package app.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.DORLAVIO.biaori.activity.FiftyToneActivity;
import com.DORLAVIO.biaori.activity.ToneLearnActivity;

/**
 * Hides a screen's first-visit tips and stores that they were seen, under that screen's key:
 * FIFTY_TONE_TIPS (kana chart), GIF_TIPS (tone learning) or L_BASIC_TIPS (lesson, basic tab).
 */
public class TipsClickListener implements View.OnClickListener {

	private final FrameLayout tips;
	private final SharedPreferences preferences;
	private final String key;

	public TipsClickListener(Activity activity, FrameLayout tips, SharedPreferences preferences) {
		this.tips = tips;
		this.preferences = preferences;
		// Every screen other than the kana chart and tone learning shares L_BASIC_TIPS.
		if (activity instanceof FiftyToneActivity) {
			key = "FIFTY_TONE_TIPS";
		} else if (activity instanceof ToneLearnActivity) {
			key = "GIF_TIPS";
		} else {
			key = "L_BASIC_TIPS";
		}
	}

	/** For a screen with several tips, each under its own key. */
	protected TipsClickListener(FrameLayout tips, SharedPreferences preferences, String key) {
		this.tips = tips;
		this.preferences = preferences;
		this.key = key;
	}

	@Override
	public void onClick(View v) {
		// The tips are hidden at once, before the preference is written.
		tips.setVisibility(View.GONE);
		// false under the key marks the tips as seen. commit writes it synchronously, before
		// onClick returns.
		preferences.edit().putBoolean(key, false).commit();
	}
}
