package common;

import android.view.View;

/**
 * Something that lets the user choose, such as the dictation dialog, and reports the choice to
 * its activity when the activity is a SelectionListener.
 */
public interface SelectionHost {

	/**
	 * Only a host's activity that implements this hears of the choice; elsewhere the dialog only
	 * saves.
	 */
	interface SelectionListener {
		/**
		 * @param host  what the choice was made in
		 * @param view  the view that confirmed it
		 * @param pos   the choice
		 * @param value what goes with it
		 */
		void onSelection(SelectionHost host, View view, int pos, Object value);
	}
}
