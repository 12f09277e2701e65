/*
 * Background load of the user's book list. onPreExecute shows a progress dialog on the main thread
 * when asked to. doInBackground posts a request built from three null parameters and parses the
 * reply; on status 0 it turns each data entry into a BookResourcesInfo, saves the list to the
 * database under the session user's id, and makes it the session's book list. onPostExecute then
 * closes the progress dialog if one was shown and hands the reply map, or null, to the callback.
 */
package app;

import android.content.Context;
import android.os.AsyncTask;

import com.DORLAVIO.biaori.bean.BookResourcesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.download.AppSession;
import app.download.AppUtils;
import app.download.BookDbHelper;
import app.download.HttpPoster;
import app.download.JsonHelper;
import app.download.RequestParamsBuilder;
import app.download.ResultCallbacks;

/**
 * Loads the user's books from the server: on success they become the session's book list and
 * their states are stored; then the callback gets the reply (null when there is none). With
 * showProgress a progress dialog shows while the request runs.
 */
public class ResourcesLoadTask extends AsyncTask<Void, Void, Map<Object, Object>> {

	private final Context context;
	private final ResultCallbacks.BookQueryCallback callback;
	private final boolean showProgress;

	public ResourcesLoadTask(Context context, ResultCallbacks.BookQueryCallback callback, boolean showProgress) {
		this.context = context;
		this.callback = callback;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			AppUtils.showProgress(context);
		}
	}

	@Override
	protected Map<Object, Object> doInBackground(Void... params) {
		String req = HttpPoster.post("https://api.textbook.example/api/books",
				JsonHelper.toJson(RequestParamsBuilder.build(null, null, null)));
		// A missing reply or the no-network marker string both yield null, which skips the update
		// and reaches the callback as null.
		Map<Object, Object> result = req == null || req.equals("network_unavaliable") ? null : JsonHelper.fromJson(req);
		// The status is compared by its text form, so both the string "0" and the integer 0 count
		// as success.
		if (result != null && "0".equals(String.valueOf(result.get("status")))) {
			List<BookResourcesInfo> books = new ArrayList<BookResourcesInfo>();
			for (Object item : (List<?>) result.get("data")) {
				Map<?, ?> data = (Map<?, ?>) item;
				BookResourcesInfo book = new BookResourcesInfo();
				book.setBookName((String) data.get("bookName"));
				book.setBookCode((String) data.get("bookCode"));
				// state arrives as text and is parsed as a decimal int; isUser is true only for
				// "true", in any letter case.
				book.setState(Integer.parseInt((String) data.get("state")));
				book.setJhCode((String) data.get("jhCode"));
				book.setActivationTime((String) data.get("activationTime"));
				book.setSign((String) data.get("sign"));
				book.setSdPath((String) data.get("sdPath"));
				book.setDownloadUrl((String) data.get("downloadUrl"));
				book.setIsUser(Boolean.parseBoolean((String) data.get("isUser")));
				books.add(book);
			}
			// The database is written first and the session list second, both on the worker
			// thread, before onPostExecute runs.
			BookDbHelper db = new BookDbHelper(context);
			db.updateBooks(books, Integer.parseInt(AppSession.getInstance().getUserInfo(context).getUserId()));
			db.close();
			AppSession.getInstance().setBookList(books);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Map<Object, Object> result) {
		if (showProgress) {
			AppUtils.dismissProgress();
		}
		callback.onBooksLoaded(result);
	}
}
