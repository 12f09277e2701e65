/*
 * Shows the string stored under the key msg in each message's data bundle as a short toast in the
 * service's context. Built with the no-argument Handler constructor, so it uses the creating
 * thread's looper.
 */
package app.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hj.download.service.DownloadService;

public class ToastHandler extends Handler {
    final DownloadService service;

    public ToastHandler(DownloadService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
        Bundle b = msg.getData();
        String str = b.getString("msg");
        Toast.makeText(service, str, Toast.LENGTH_SHORT).show();
    }
}
