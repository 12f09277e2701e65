package com.hj.download.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.hj.download.aidl.TaskValues;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.CallbackHolder;
import app.download.DownloadDatabase;
import app.download.DownloadEvent;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.DownloadServiceMonitor;
import app.download.DownloadTask;
import app.download.DownloadThread;
import app.download.ToastHandler;
import app.download.UnitStateStore;
import app.download.ZipUtils;

/**
 * The download service (DataManager binds it): keeps the tasks in DownloadDatabase, runs their
 * workers one after the other, and unpacks a finished unit archive into the folder it was saved
 * in. Its monitor (the book list) hears of every task through CallbackHolder.
 */
public class DownloadService extends Service implements DownloadListener {

	/**
	 * One thread: every job handed to it, unpacking included, runs one at a time in the order
	 * submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private ToastHandler handler;
	private DownloadDatabase database;

	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new ToastHandler(this);
		database = DownloadDatabase.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder for each bind; every one returns this same service.
		return new LocalBinder();
	}

	public void registerMonitor(DownloadServiceMonitor monitor) {
		CallbackHolder.setCallback(monitor);
	}

	/** Queues the tasks, new ones with their values, known ones as they were left, and starts them. */
	public void insertBatch(TaskValues batch) {
		for (ContentValues values : batch.getValues()) {
			String taskId = values.getAsString("task_id");
			// Status 190 goes into the write, so a known task is reset to it as well.
			values.put("task_status", 190);
			// update returns 0 rows for an unknown task_id, and only then is the row inserted; a
			// known row keeps any column the batch does not set.
			if (database.update(taskId, values) == 0) {
				database.insert(values);
			}
			// The URL is read back from the stored row, so a batch entry without task_url still
			// starts a known task.
			Cursor cursor = database.query(new String[] { "task_url" }, "task_id=?", new String[] { taskId });
			if (cursor.moveToFirst()) {
				new DownloadThread(this, cursor.getString(0)).start();
			}
			cursor.close();
		}
	}

	/** Starts the task saved for this URL (on a DownloadThread). */
	public void download(String url) {
		Cursor cursor = database.query(null, "task_url=?", new String[] { url });
		if (cursor.moveToFirst()) {
			DownloadTask task = new DownloadTask.TaskCursorReader(this, cursor).readTask(this);
			task.setExecutorHandler(executor, handler);
			task.startTask();
		}
		cursor.close();
	}

	/** Pauses the tasks (198): a running worker stops at its next block of data. */
	public void updateBatch(TaskValues batch) {
		for (ContentValues values : batch.getValues()) {
			// Only the status changes; the row and the partial file stay.
			setStatus(values.getAsString("task_id"), 198);
		}
	}

	/** Cancels the tasks: a running worker stops, the task and its partial file are dropped. */
	public void deleteBatch(TaskValues batch) {
		for (ContentValues values : batch.getValues()) {
			String taskId = values.getAsString("task_id");
			// The status is set before the row is deleted, so a task still held in memory sees 196
			// after its row is gone.
			setStatus(taskId, 196);
			Cursor cursor = database.query(new String[] { "file_path", "task_filename" }, "task_id=?",
					new String[] { taskId });
			// The partial file is the file name plus ".dl" in file_path; a task that never got a
			// name has none to remove.
			if (cursor.moveToFirst() && cursor.getString(1) != null) {
				new File(cursor.getString(0), cursor.getString(1) + ".dl").delete();
			}
			cursor.close();
			database.delete(taskId);
		}
	}

	/**
	 * Writes the stored row first, then, if DownloadManager still holds the task, its in-memory
	 * status under the task's lock.
	 */
	private void setStatus(String taskId, int status) {
		ContentValues values = new ContentValues();
		values.put("task_status", status);
		database.update(taskId, values);
		DownloadTask task = DownloadManager.getInstance().getTask(taskId);
		if (task != null) {
			synchronized (task) {
				task.status = status;
			}
		}
	}

	@Override
	public void onEvent(DownloadEvent evt) {
	}

	@Override
	public void onChanged(DownloadEvent evt) {
	}

	/**
	 * The unit's record follows its task's end: paused "3", failed "4"; a finished archive (197)
	 * is unpacked after the monitor has heard of its end, then the unit is "0".
	 */
	@Override
	public void onFinished(final DownloadEvent evt) {
		// Handed to the executor, so the unpack runs off the caller's thread and after any job
		// already queued.
		if (evt.status == 197) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					unpack(evt);
				}
			});
		} else if (evt.status == 198) {
			// A paused unit keeps its downloaded byte count; a failed one is reset to 0.
			UnitStateStore.setState(evt.urlIdentifier, "3", evt.downloadedBytes);
		} else if (evt.status == 196) {
			UnitStateStore.setState(evt.urlIdentifier, "4", 0);
		}
	}

	/** Unpacks the archive (its top folder is the unit's) beside it, and drops it. */
	private void unpack(DownloadEvent evt) {
		File archive = new File(evt.filePath, evt.fileName);
		boolean done = ZipUtils.unzipFile(archive.getPath(), evt.filePath);
		// The archive is deleted whether or not unzipping worked.
		archive.delete();
		// 0 marks an unpacked task; a failed unpack is stored as 196, the same as a cancelled
		// task.
		evt.status = done ? 0 : 196;
		ContentValues values = new ContentValues();
		values.put("task_status", evt.status);
		database.update(evt.urlIdentifier, values);
		UnitStateStore.setState(evt.urlIdentifier, done ? "0" : "4", done ? evt.totalSize : 0);
		try {
			// The monitor is told last, once the database and the unit state already hold the
			// result.
			if (CallbackHolder.getCallback() != null) {
				CallbackHolder.getCallback().onStatusChanged(evt);
			}
		} catch (RemoteException e) {
			// An unreachable monitor is only logged; the unpacked state stays as written.
			e.printStackTrace();
		}
	}
}
