package app.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.DORLAVIO.biaori.R;

/**
 * Sends the typed activation code for the book at position; the result goes to the adapter's
 * callback. An empty code only shows a toast.
 */
class ActivationCodeConfirmListener implements View.OnClickListener {

	final ResourcesListAdapter adapter;
	final EditText codeField;
	final int position;
	final CustomDialog dialog;

	ActivationCodeConfirmListener(ResourcesListAdapter adapter, EditText codeField, int position,
			CustomDialog dialog) {
		this.adapter = adapter;
		this.codeField = codeField;
		this.position = position;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		String code = codeField.getText().toString();
		// An empty code leaves the dialog open for another try; a code of spaces passes.
		if (TextUtils.isEmpty(code)) {
			ToastHelper.showToast(adapter.context, adapter.context.getString(R.string.code_empty));
			return;
		}
		new ActivationTask(adapter.context, adapter.callback, true).execute(code,
				adapter.bookList.get(position).getBookCode(), "1");
		// Dismissed as soon as the request starts, not when its result comes.
		dialog.dismiss();
	}
}
