/*
 * Handler on the given looper that calls the manager's refresh for message code 1 and passes every
 * other code to the base Handler. Refreshes therefore run on that looper's thread.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 收到刷新消息时通知控制器刷新。
 */
class RefreshHandler extends Handler {

    final DownloadManager owner;

    RefreshHandler(DownloadManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                owner.refresh();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
