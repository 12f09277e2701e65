/*
 * Handles a tap on a header's click area using the state and sizes captured when the header was
 * bound. Nothing happens unless the adapter has a listener that reports the position as clickable.
 * States "4" and "3" go to the listener's onUnitStateChanged, "5" is ignored, and any other state
 * goes to onUnitClick.
 */
package app.download;

import android.view.View;

/**
 * 下载单元点击监听器
 */
class UnitClickListener implements android.view.View.OnClickListener {

	final int position;
	final BookListAdapter adapter;
	final String state;
	final long downloadedSize;
	final long fileSize;
	final BookListAdapter.ViewHolder holder;
	final String fileName;

	UnitClickListener(BookListAdapter adapter, int position,
			String state, BookListAdapter.ViewHolder holder, long fileSize,
			long downloadedBytes, String fileName) {
		this.adapter = adapter;
		this.position = position;
		this.state = state;
		this.holder = holder;
		this.fileSize = fileSize;
		this.downloadedSize = downloadedBytes;
		this.fileName = fileName;
	}

	@Override
	public void onClick(View v) {
		if (adapter.downloadListener != null
				&& adapter.downloadListener.isUnitClickable(position)) {
			if (state.equals("4") || state.equals("3")) {
				adapter.downloadListener.onUnitStateChanged(holder,
						String.valueOf(fileSize), position, state);
			} else if (!state.equals("5")) {
				adapter.onUnitClick(holder, state, fileSize, downloadedSize,
						position, fileName);
			}
		}
	}

}
