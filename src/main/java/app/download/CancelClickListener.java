package app.download;

import android.content.DialogInterface;

/**
 * The logout prompt's cancel button: closes the prompt.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	final LogoutClickListener owner;

	CancelClickListener(LogoutClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
