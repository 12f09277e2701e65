package app.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import common.SelectionHost;

/**
 * Stores the chosen interval (seconds) and repeat count in the dicate preferences and closes the
 * dialog; an activity that listens for the choice (the lesson screen) then starts dictation.
 */
class DicateConfirmClickListener implements View.OnClickListener {
	final DicateDialogFragment dialog;
	final WheelPicker intervalPicker;
	final WheelPicker repeatPicker;
	final SharedPreferences preferences;

	DicateConfirmClickListener(DicateDialogFragment dialog, WheelPicker intervalPicker,
			WheelPicker repeatPicker, SharedPreferences preferences) {
		this.dialog = dialog;
		this.intervalPicker = intervalPicker;
		this.repeatPicker = repeatPicker;
		this.preferences = preferences;
	}

	@Override
	public void onClick(View v) {
		int interval = intervalPicker.getSeletion();
		int repeat = repeatPicker.getSeletion();
		// commit writes synchronously, so both values are stored before the listening activity
		// starts dictation.
		preferences.edit().putInt("INTERVAL_DURATION", interval).putInt("REPEAT_COUNT", repeat).commit();
		Activity activity = dialog.getActivity();
		dialog.dismiss();
		// If the host is not a SelectionListener, it only gets the stored values and no dictation
		// starts from here.
		if (activity instanceof SelectionHost.SelectionListener) {
			((SelectionHost.SelectionListener) activity).onSelection(dialog, v, interval, repeat);
		}
	}
}
