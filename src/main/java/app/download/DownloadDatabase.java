/*
 * A single instance is kept and is replaced only when a different application context is passed.
 * Every access method is synchronized on that instance, so calls through it do not interleave.
 * save only rewrites a row that insert has already created.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The download service's tasks (table DOWNLOAD_TASK), one row per task_id; one database helper
 * per application.
 */
public class DownloadDatabase extends SqliteHelperBase {

	public static final String TABLE_DOWNLOAD_TASK = "DOWNLOAD_TASK";

	private static DownloadDatabase instance;

	private final Context app;

	private DownloadDatabase(Context app) {
		super(app);
		this.app = app;
	}

	public static synchronized DownloadDatabase getInstance(Context context) {
		// Compared by identity with the application context, so callers may pass any Context of
		// the same application and get the same helper.
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new DownloadDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/** Stores a task's progress and state in its row. */
	public synchronized void save(String taskId, long totalBytes, long downloadedBytes, int errorCode,
			int status, String filePath, String targetName, String fileName, long lastUpdate) {
		ContentValues values = new ContentValues();
		values.put("total_bytes", totalBytes);
		values.put("downloaded_bytes", downloadedBytes);
		values.put("error_code", errorCode);
		values.put("task_status", status);
		values.put("file_path", filePath);
		values.put("target_name", targetName);
		values.put("task_filename", fileName);
		values.put("last_update", lastUpdate);
		// Goes through update, so a taskId without a row is written nowhere and nothing reports
		// it.
		update(taskId, values);
	}

	public synchronized Cursor query(String[] projection, String selection, String[] selectionArgs) {
		// No grouping or ordering is passed, so rows come back in whatever order SQLite gives.
		return getDatabase().query(TABLE_DOWNLOAD_TASK, projection, selection, selectionArgs, null, null, null);
	}

	/** Changes the task's row; returns how many rows there were (0 or 1). */
	public synchronized int update(String taskId, ContentValues values) {
		// taskId is bound as an argument, not pasted into the SQL, so any characters in it are
		// matched literally.
		return getDatabase().update(TABLE_DOWNLOAD_TASK, values, "task_id=?", new String[] { taskId });
	}

	public synchronized void insert(ContentValues values) {
		getDatabase().insert(TABLE_DOWNLOAD_TASK, null, values);
	}

	public synchronized void delete(String taskId) {
		// Every row with this task_id is removed; none matching is not an error.
		getDatabase().delete(TABLE_DOWNLOAD_TASK, "task_id=?", new String[] { taskId });
	}
}
