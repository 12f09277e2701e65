package app.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Brings the download monitor's news to the book list on the main thread: what 0 a unit's state
 * and progress (to the header holder named by "tag"), 1 a finished unit (the whole list is
 * redrawn), 2 the state of the header that became sticky.
 */
class AdapterHandler extends Handler {

	final BookListAdapter adapter;

	AdapterHandler(BookListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// A tag with no holder in headerHolders is ignored, as showState returns on null.
		switch (msg.what) {
			case 0:
				showState(adapter.headerHolders.get(data.getString("tag")), data);
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// The holder of the sticky header is found by headId, not by tag.
				showState(adapter.getChildHolder(Integer.parseInt(data.getString("headId"))), data);
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}

	private void showState(BookListAdapter.ViewHolder holder, Bundle data) {
		if (holder == null) {
			return;
		}
		// headId arrives as text and indexes groupData; totalSize and downloadedBytes arrive as
		// longs.
		int headId = Integer.parseInt(data.getString("headId"));
		adapter.updateUnit(holder, data.getString("download_status"), data.getLong("totalSize"),
				data.getLong("downloadedBytes"), headId, adapter.groupData.get(headId).get("file_name"));
	}
}
