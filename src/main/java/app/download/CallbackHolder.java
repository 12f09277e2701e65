/*
 * Holds one process-wide DownloadServiceMonitor in a static field, which DownloadTask reads when
 * dispatching status; it starts null.
 */
package app.download;

public class CallbackHolder {
    static DownloadServiceMonitor callback = null;
    public static DownloadServiceMonitor getCallback(){
        return callback;
    }

    public static void setCallback(DownloadServiceMonitor callback) {
        CallbackHolder.callback = callback;
    }
}
