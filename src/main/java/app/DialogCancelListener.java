package app;

import android.content.DialogInterface;

import com.DORLAVIO.biaori.activity.ChooseBookActivity;

/**
 * Cancels the book confirmation: closes the dialog and stays on the page.
 */
public class DialogCancelListener implements DialogInterface.OnClickListener {

	/**
	 * The activity is not kept.
	 */
	public DialogCancelListener(ChooseBookActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the dialog closes; the page keeps its state.
		dialog.dismiss();
	}
}
