package app.download;

import android.view.View;

/**
 * Closes the dictation dialog and keeps the settings as they were.
 */
class DicateCancelClickListener implements View.OnClickListener {
	final DicateDialogFragment dialog;

	DicateCancelClickListener(DicateDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Nothing is written to the preferences, so the stored interval and repeat count stay as
		// they were.
		dialog.dismiss();
	}
}
