package app;

import android.view.View;

/**
 * The confirm dialog's click callback, which the settings screen takes.
 */
public class ConfirmDialog {

	public interface ClickListener {
		/**
		 * The action and data are whatever the dialog passes in.
		 */
		void onDialogClick(ConfirmDialog dialog, View view, int action, Object data);
	}
}
