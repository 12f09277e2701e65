package app.download;

import android.content.Context;
import android.preference.PreferenceManager;

import app.FontSizes;

/**
 * The reading text size chosen in the read settings, and the screen told when it changes.
 */
public class FontSizeHelper {

	public interface OptionListener {
		void onSizeChanged(int size);
	}

	private static final String KEY_SIZE = "fontSize";
	/**
	 * One listener serves the whole app; setting another replaces the first.
	 */
	private static final FontSizeHelper INSTANCE = new FontSizeHelper();

	private OptionListener listener;

	public static FontSizeHelper getInstance() {
		return INSTANCE;
	}

	public void setOptionListener(OptionListener listener) {
		this.listener = listener;
	}

	/** The saved size in sp; medium until one is chosen. */
	public static int getSize(Context context) {
		// The default is the second entry of FontSizes.SIZES.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_SIZE, FontSizes.SIZES[1]);
	}

	public static void saveSize(Context context, int size) {
		// commit writes before the listener is told, so a read inside onSizeChanged sees the new
		// size.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_SIZE, size).commit();
		if (INSTANCE.listener != null) {
			INSTANCE.listener.onSizeChanged(size);
		}
	}
}
