package app.download;

import android.content.Context;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.BookResourcesInfo;

import java.util.Map;

/**
 * Activates a book with a code: posts the code, the book code and "1". On success the session's
 * book (and the database's) takes the activation before the callback runs. With showProgress it
 * shows the "activating" progress while the request runs.
 */
public class ActivationTask extends ApiRequestTask {

	private final Context context;
	private final boolean showProgress;

	/**
	 * Without progress.
	 */
	public ActivationTask(Context c, ResultCallbacks.ResultCallback callback) {
		this(c, callback, false);
	}

	public ActivationTask(Context c, ResultCallbacks.ResultCallback callback, boolean showProgress) {
		super(c, callback);
		this.context = c;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			AppUtils.showProgress(context, context.getString(R.string.reg4_jhing_text));
		}
	}

	@Override
	protected Map<Object, Object> requestData(String... params) {
		// params: code, book code, then the third field as given.
		Map<Object, Object> result = post("/activate", params[0], params[1], params[2]);
		// The status is compared as text, so a number 0 and a string "0" both count as success.
		if (result != null && "0".equals(String.valueOf(result.get("status")))) {
			// The server's proof of the activation, which the book's sign check compares.
			Map<?, ?> data = (Map<?, ?>) result.get("data");
			// There is no break: every session book with this code is updated.
			for (BookResourcesInfo book : AppSession.getInstance().getBookList()) {
				if (book.getBookCode().equals(params[1])) {
					// 2 is the state this task writes for an activated book.
					book.setState(2);
					book.setJhCode(params[0]);
					book.setSign((String) data.get("sign"));
					book.setActivationTime((String) data.get("activationTime"));
					// Written in the background thread, before the callback runs on the main
					// thread.
					new BookDbHelper(context).updateBook(book,
							Integer.parseInt(AppSession.getInstance().getUserInfo(context).getUserId()));
				}
			}
		}
		return result;
	}
}
