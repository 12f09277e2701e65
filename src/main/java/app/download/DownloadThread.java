/*
 * Runs one download off the calling thread: run first lowers this thread to Android's background
 * priority, then passes the stored URL to the service's download method.
 */
package app.download;

import com.hj.download.service.DownloadService;

public class DownloadThread extends Thread {
    final String url;
    final DownloadService service;

    public DownloadThread(DownloadService downloadService, String url) {
        this.service = downloadService;
        this.url = url;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.service.download(this.url);
    }
}
