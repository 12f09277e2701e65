package app.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the download service tells the screens about its tasks (registered through DataManager).
 */
public interface DownloadServiceMonitor extends IInterface {
	void onStatusChanged(DownloadEvent evt) throws RemoteException;

	void onStarted(DownloadEvent evt) throws RemoteException;

	void onPaused(DownloadEvent evt) throws RemoteException;

	/**
	 * The worker sends this with each progress update. The final state comes through
	 * onStatusChanged.
	 */
	void onProgress(DownloadEvent evt) throws RemoteException;
}
