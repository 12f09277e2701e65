/*
 * Text watcher for the e-mail screen's address field. Any edit made while the screen is in the
 * JUMP_LOGIN step moves it back to SEND_REQUEST and restores the button's send label; in other
 * steps an edit changes nothing.
 */
package app;

import android.text.Editable;
import android.text.TextWatcher;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activity.EmailActivity;

/**
 * Editing the address after the server offered Login turns the button back into sending it.
 */
public class EmailTextWatcher implements TextWatcher {

	private final EmailActivity activity;

	public EmailTextWatcher(EmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only afterTextChanged acts; the other two callbacks are required by TextWatcher and left
		// empty.
		if (EmailActivity.getState(activity) == EmailActivity.Step.JUMP_LOGIN) {
			EmailActivity.setState(activity, EmailActivity.Step.SEND_REQUEST);
			EmailActivity.getSendButton(activity).setText(R.string.reg1_btn_text);
		}
	}
}
