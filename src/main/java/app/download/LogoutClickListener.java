/*
 * Click handler for the settings logout button. It does nothing until the adapter has a setting
 * listener. A logged-in user gets a confirmation dialog, and anyone else gets a toast.
 */
package app.download;

import android.app.AlertDialog;
import android.view.View;

import com.DORLAVIO.biaori.R;

class LogoutClickListener implements View.OnClickListener {
    final SettingsAdapter adapter;

    LogoutClickListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            // In the dialog, the confirm-labelled button gets ConfirmClickListener and the
            // cancel-labelled button gets CancelClickListener. The message string is formatted
            // with an empty argument.
            if (AppUtils.isLoggedIn(this.adapter.context)) {
                (new AlertDialog.Builder(this.adapter.context)).setTitle(R.string.prompt).setMessage(this.adapter.context.getResources().getString(R.string.device_unbind_dialog, new Object[]{""})).setNegativeButton(R.string.dialog_confirm, new ConfirmClickListener(this)).setPositiveButton(R.string.dialog_cancel, new CancelClickListener(this)).show();
            } else {
                ToastHelper.showToast(this.adapter.context, this.adapter.context.getResources().getString(R.string.setting_loginout_text));
            }

        }
    }
}
