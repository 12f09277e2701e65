/*
 * Pauses one unit's download by sending a one-entry batch, with the holder's url identifier as
 * "task_id", to the data manager's updateBatch. It then records state "3" for that unit in
 * UnitStateStore.
 */
package app.download;

import android.content.ContentValues;

import com.hj.download.aidl.TaskValues;

class PauseTaskRunnable implements Runnable {
	final BookListAdapter.ViewHolder holder;
	final BookListAdapter adapter;

	PauseTaskRunnable(BookListAdapter adapter, BookListAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void run() {
		ContentValues values[] = new ContentValues[1];
		ContentValues value = new ContentValues();
		value.put("task_id", holder.urlIdentifier);
		values[0] = value;
		TaskValues batch = new TaskValues();
		batch.setValues(values);
		adapter.service.updateBatch(batch);
		UnitStateStore.setState(holder.urlIdentifier, "3", -1);
	}

}
