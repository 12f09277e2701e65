package app.download;

import android.content.Intent;
import android.view.View;

import com.DORLAVIO.biaori.MainActivity;

/**
 * "下载": back to the shelf, where a book's units are downloaded.
 */
class DownloadClickListener implements View.OnClickListener {

	final ResourcesListAdapter adapter;

	DownloadClickListener(ResourcesListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.context, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity by closing the screens above it, instead
		// of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		adapter.context.startActivity(intent);
	}
}
