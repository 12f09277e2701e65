/*
 * Resumes one unit by sending a one-entry batch, with the holder's url identifier as "task_id", to
 * the data manager's insertBatch. It then records state "1", the state onUnitClick has already
 * drawn, in UnitStateStore.
 */
package app.download;

import android.content.ContentValues;

import com.hj.download.aidl.TaskValues;

class ResumeTaskRunnable implements Runnable {
	final BookListAdapter.ViewHolder holder;
	final BookListAdapter adapter;

	ResumeTaskRunnable(BookListAdapter adapter, BookListAdapter.ViewHolder holder) {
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
		adapter.service.insertBatch(batch);
		UnitStateStore.setState(holder.urlIdentifier, "1", -1);
	}

}
