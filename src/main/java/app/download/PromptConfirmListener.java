package app.download;

import android.view.View;

import app.ResourcesLoadTask;

/**
 * Confirms re-activating a book: its books are loaded again, then (in the adapter's onBooksLoaded)
 * this prompt closes and the book selection opens for the row.
 */
class PromptConfirmListener implements View.OnClickListener {

	final ResourcesListAdapter adapter;
	final CustomDialog dialog;
	final int position;

	PromptConfirmListener(ResourcesListAdapter adapter, CustomDialog dialog, int position) {
		this.adapter = adapter;
		this.dialog = dialog;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// Stored on the adapter before the task starts, because onBooksLoaded reads both to close
		// this prompt and open the row's selection.
		adapter.dialog = dialog;
		adapter.selectedPosition = position;
		new ResourcesLoadTask(adapter.context, adapter, true).execute();
	}
}
