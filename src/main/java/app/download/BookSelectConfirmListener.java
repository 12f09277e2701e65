package app.download;

import android.view.View;

import com.DORLAVIO.biaori.R;

/**
 * Confirms the book selection: the code dialog opens for the chosen book; with none chosen a
 * toast asks for one.
 */
class BookSelectConfirmListener implements View.OnClickListener {

	final ResourcesListAdapter adapter;
	final BookSelectAdapter selectAdapter;
	final int position;
	final CustomDialog dialog;

	BookSelectConfirmListener(ResourcesListAdapter adapter, BookSelectAdapter selectAdapter, int position,
			CustomDialog dialog) {
		this.adapter = adapter;
		this.selectAdapter = selectAdapter;
		this.position = position;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		int which = selectAdapter.getSelectedPosition();
		// Nothing chosen: the dialog stays open so the user can pick.
		if (which == -1) {
			ToastHelper.showToast(adapter.context, adapter.context.getString(R.string.reg3_select_text));
			return;
		}
		// Closed before the code dialog opens, so the two are not shown together.
		dialog.dismiss();
		adapter.showInputCodeDialog(which);
	}
}
