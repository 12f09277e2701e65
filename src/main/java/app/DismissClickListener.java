package app;

import android.view.View;

import com.DORLAVIO.biaori.activity.BookActivity;

import app.download.CustomDialog;

/**
 * Closes one of the book screen's dialogs (the activation code, the download prompt).
 */
public class DismissClickListener implements View.OnClickListener {

	final CustomDialog dialog;

	/**
	 * Only the dialog is kept; the activity is not used.
	 */
	public DismissClickListener(BookActivity activity, CustomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
