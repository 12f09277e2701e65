package app.download;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the download tasks that are running or queued; a queued task gets its worker when the
 * refresh message reaches the main thread.
 */
public class DownloadManager {

	private static final DownloadManager instance = new DownloadManager();

	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private final List<DownloadTask> queued = new ArrayList<DownloadTask>();
	/**
	 * Queued tasks are submitted on the main looper, not on the thread that added them.
	 */
	private final RefreshHandler handler = new RefreshHandler(this, Looper.getMainLooper());

	public static DownloadManager getInstance() {
		return instance;
	}

	public synchronized void addTask(DownloadTask task) {
		// A second task with the same id replaces the first in the map, but both stay in the
		// queue.
		tasks.put(task.taskId, task);
		queued.add(task);
		handler.sendEmptyMessage(1);
	}

	public synchronized DownloadTask getTask(String taskId) {
		return tasks.get(taskId);
	}

	public synchronized void removeTask(String taskId) {
		tasks.remove(taskId);
	}

	/** A task whose worker has ended without downloading leaves the manager. */
	public void updateTask(String taskId, boolean ended) {
		if (ended) {
			removeTask(taskId);
		}
	}

	/** Hands each queued task to its worker. */
	synchronized void refresh() {
		for (DownloadTask task : queued) {
			task.submitWorker();
		}
		// Cleared under the same lock that addTask takes, so each queued task is submitted exactly
		// once.
		queued.clear();
	}
}
