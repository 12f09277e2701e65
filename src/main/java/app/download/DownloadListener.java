package app.download;

import android.os.RemoteException;

/**
 * The download service's own listener on a task: its status changes, its progress and its end.
 */
public interface DownloadListener {
	void onEvent(DownloadEvent evt) throws RemoteException;

	void onChanged(DownloadEvent evt) throws RemoteException;

	/**
	 * Called from the worker's finally block, after the final status is saved.
	 */
	void onFinished(DownloadEvent evt) throws RemoteException;
}
