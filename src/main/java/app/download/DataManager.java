package app.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.hj.download.aidl.TaskValues;
import com.hj.download.service.DownloadService;

/**
 * The app's side of the download service: binds it when the first monitor (a book list) comes,
 * registers the monitor with it and hands it the task batches (insert starts or resumes, update
 * pauses, delete cancels).
 */
public class DataManager implements ServiceConnection {

	private final Context context;
	private boolean bound;
	private DownloadService service;
	private DownloadServiceMonitor monitor;

	public DataManager(Context context) {
		this.context = context;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast works only because the service runs in this process and returns its
		// LocalBinder.
		service = ((DownloadService.LocalBinder) binder).getService();
		// A monitor registered before the bind finished is handed over here, once the connection
		// exists.
		service.registerMonitor(monitor);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	/** The monitor is handed to the service, which the first one binds. */
	public void registerMonitor(DownloadServiceMonitor monitor) {
		this.monitor = monitor;
		if (service != null) {
			service.registerMonitor(monitor);
		} else if (!bound) {
			// The bound flag stops a second monitor from binding again while the first bind is
			// pending. bindService returns false when the service can't be bound, which leaves the
			// flag false so the next registration tries again.
			bound = context.bindService(new Intent(context, DownloadService.class), this, Context.BIND_AUTO_CREATE);
		}
	}

	public void insertBatch(TaskValues batch) {
		service.insertBatch(batch);
	}

	public void updateBatch(TaskValues batch) {
		service.updateBatch(batch);
	}

	public void deleteBatch(TaskValues batch) {
		service.deleteBatch(batch);
	}
}
