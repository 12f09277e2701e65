/*
 * Handles a click that submits an activation code typed into a dialog's field. An empty field
 * shows a toast and leaves the dialog open. Otherwise a progress indicator is shown, an
 * ActivationTask is started and the dialog is dismissed.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activity.BookActivity;

public class CodeSubmitListener implements View.OnClickListener {

    final BookActivity activity;

    final EditText codeField;

    final CustomDialog dialog;

    public CodeSubmitListener(BookActivity activity, EditText codeField, CustomDialog dialog) {
        this.activity = activity;
        this.codeField = codeField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        String code = codeField.getText().toString();

        if (code == null || TextUtils.isEmpty(code)) {
            ToastHelper.showToast((Context) activity, activity.getResources().getString(R.string.code_empty));
            return;
        }

        AppUtils.showProgress(activity, activity.getResources().getString(R.string.reg4_jhing_text));
        // The task receives three strings in order: the entered code, the current book's code,
        // then the literal "1".
        new ActivationTask(activity, activity, true).execute(new String[]{code,
                BookActivity.getBookResource(activity).getBookCode(), String.valueOf(1)});
        dialog.dismiss();
    }
}
