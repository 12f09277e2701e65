package app.download;

import android.content.ContentValues;

import com.hj.download.aidl.TaskValues;

/**
 * Cancels a unit's download: the service drops the task and its partial file, and the unit is
 * stored as not downloaded ("4").
 */
class CancelTaskRunnable implements Runnable {
	final BookListAdapter.ViewHolder holder;
	final BookListAdapter adapter;

	CancelTaskRunnable(BookListAdapter adapter, BookListAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void run() {
		// A batch of one, naming the task by the unit's URL identifier.
		ContentValues value = new ContentValues();
		value.put("task_id", holder.urlIdentifier);
		TaskValues batch = new TaskValues();
		batch.setValues(new ContentValues[] { value });
		// The service drops the task before the unit's state is stored.
		adapter.service.deleteBatch(batch);
		UnitStateStore.setState(holder.urlIdentifier, "4", 0);
	}
}
