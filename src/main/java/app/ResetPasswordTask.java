package app;

import android.content.Context;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.ResultCallbacks;

/**
 * Asks the server to mail a new password to the user of this name and e-mail.
 */
public class ResetPasswordTask extends ApiRequestTask {

	public ResetPasswordTask(Context c, ResultCallbacks.ResultCallback callback) {
		super(c, callback);
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		// params[0] and params[1] fill the first two fields in that order; both must be present.
		return post("/resetpassword", params[0], params[1], null);
	}
}
