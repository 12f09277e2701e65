package app.download;

import android.os.AsyncTask;

import com.DORLAVIO.biaori.MyApplication;

/**
 * Opens the app's database in the background (its first open makes and fills the tone table),
 * then tells the observers with EventType.ALL.
 */
public class ToneDbLoadTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		// Opening creates and fills the tables on first run. It is closed at once, since nothing
		// more is needed.
		new SqliteHelperBase(MyApplication.getInstance()).close();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		ObserverManager.getInstance().notifyObservers(ObserverManager.EventType.ALL, null);
	}
}
