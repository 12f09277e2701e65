package app.download;

import android.view.View;

/**
 * Closes one of the resource list's dialogs.
 */
class DialogCancelListener implements View.OnClickListener {

	final CustomDialog dialog;

	DialogCancelListener(ResourcesListAdapter adapter, CustomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Only closes the dialog; the list is left as it was.
		dialog.dismiss();
	}
}
