package app.download;

import com.hj.download.service.DownloadService;

public class DownloadThread extends Thread {
    final String url;
    final DownloadService service;

    public DownloadThread(DownloadService downloadService, String str) {
        this.service = downloadService;
        this.url = str;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        this.service.download(this.url);
    }
}
