package app.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.activity.BookActivity;
import com.DORLAVIO.biaori.activity.FiftyToneActivity;

/**
 * Opens the shelf's cover: the first is the kana chart, each other one a book, whose index in the
 * session's book list is the cover's position less one.
 */
public class MainItemClickListener implements AdapterView.OnItemClickListener {

	private final MainActivity activity;

	public MainItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the kana chart, which has no book entry.
		if (position == 0) {
			activity.startActivity(new Intent(activity, FiftyToneActivity.class));
			return;
		}
		Bundle bundle = new Bundle();
		// The book index is the position less one, but the path and title arrays below are read at
		// the position itself: cover 3 is book 2 and reads slot 3 of each array.
		bundle.putInt(MainActivity.EXTRA_POSITION, position - 1);
		bundle.putString(MainActivity.EXTRA_JSON_URL, MainActivity.getBookResPaths(activity)[position]);
		bundle.putString(MainActivity.EXTRA_RESOURCE_DOWNLOAD_PATH, MainActivity.getDownloadPaths(activity)[position]);
		bundle.putString(MainActivity.EXTRA_TITLE, MainActivity.getMainTitles(activity)[position]);
		Intent intent = new Intent(activity, BookActivity.class);
		intent.putExtra(MainActivity.EXTRA_BUNDLE, bundle);
		activity.startActivity(intent);
	}
}
