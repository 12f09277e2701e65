/*
 * Downloads one task's URL into a temporary file beside its destination, then renames that file
 * into place; it runs as a Callable on a background thread. runTask decides whether the task needs
 * downloading, holds a partial wake lock around performDownload, and maps each exception to a
 * status and an error code. performDownload checks the network and fetches with HTTP GET, resuming
 * from an existing temporary file with a Range header. It then calls copyStream, which writes
 * through ProgressFile so speed and progress update as bytes arrive. The shared task's status is
 * read and written under a lock on the task, so another thread can stop a transfer by changing it;
 * listeners receive copies of task fields through infoSnapshot.
 */
package app.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class DownloadWorker implements Callable {

    /**
     * 30 seconds in milliseconds.
     */
    public static final int CONNECT_TIMEOUT = 30 * 1000;

    /**
     * Suffix of the partial file kept while downloading. Its length is where a resumed download
     * continues, and on success it is renamed to the destination name.
     */
    private static final String TEMP_SUFFIX = ".dl";

    private final Context context;

    // 下载请求相关数据。
    private final DownloadTask info;

    // 监听器更新通知的信息，由copyInfoToSnapshot方法从info中复制。
    private final DownloadEvent infoSnapshot;

    /**
     * Set true at the start of every performDownload pass and recomputed after the copy. runTask
     * treats the download as finished only when this ends false.
     */
    private boolean incomplete;

    /**
     * Extra passes allowed after a short transfer. retryCount is raised before the test, so the
     * fourth short pass throws IOException instead of retrying.
     */
    public static final int MAX_RETRIES = 3;
     private int retryCount = 0;
    private HttpClientWrapper httpClient;
    private HttpGet httpGet;
    private HttpResponse response;

    /**
     * Total bytes on disk for this task while copying, including previousFileSize when resuming.
     * Zero means nothing was written in this run, so copyInfoToSnapshot leaves
     * info.downloadedBytes as it is.
     */
    private long bytesDownloaded = 0;
    /**
     * Length of the temporary file when a resume starts; reset to 0 when the server answers the
     * range request with a full 200 response.
     */
    private long previousFileSize;
    /**
     * When true, ProgressFile adds previousFileSize to its own written count to get
     * bytesDownloaded.
     */
    private boolean resuming;

    // 速度相关size
    private long speedBaseBytes;
    // 下载速度（字节/秒），每隔500毫秒以上按新写入的字节数平滑更新
    private long speed;
    private long lastProgressTime;// 上次计算速度的时刻
    Handler handler;

    private URL url;
    private File destFile;
    private File tempFile;

    SharedPreferences preferences;

    /**
     * Takes the file name from the last path segment of the URL, creates the target directory if
     * it is missing, and saves the task. For a URL ending in /files/book.zip, the destination is
     * filePath/book.zip and the partial file is filePath/book.zip.dl. On a malformed URL the stack
     * trace is printed, and url, destFile and tempFile stay null.
     */
    public DownloadWorker(Context context, DownloadTask info, Handler handler) {
        infoSnapshot = new DownloadEvent();
        this.context = context;
        this.info = info;
        this.handler = handler;

        // The same preferences are read again by performDownload and copyStream for the Wi-Fi-only
        // setting.
        preferences = this.context.getSharedPreferences("settings_preference",
                Context.MODE_PRIVATE);

        try {
            Logger.debug("url:" + info.taskUrl);
            url = new URL(info.taskUrl);
            final String target = new File(url.getFile()).getName();
            info.fileName = target;
            destFile = new File(info.filePath, target);
            Logger.debug("mInfo.mFilePath:" + info.filePath);
            File dir = new File(info.filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            tempFile = new File(info.filePath, target + TEMP_SUFFIX);
            info.saveCurrent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新infoSnapshot中的信息，并通知监听器数据更新。
     */
    public void updateInfo() {
        // The copy must come first so listeners see the current values. When neither listener
        // exists the copy is skipped and the notify does nothing.
        copyInfoToSnapshot();
        notifyDownloadChanged();
    }

    /**
     * 将info中的信息复制到监听器事件中，供各种通知显示。
     */
    private void copyInfoToSnapshot() {
        // Runs before the listener check, so the byte count reaches the task even when no one
        // listens and a later saveCurrent stores it.
        if (bytesDownloaded != 0) {
            info.downloadedBytes = bytesDownloaded;
        }

        if (info.listener == null
                && CallbackHolder.getCallback() == null) {
            return;
        }

        infoSnapshot.urlIdentifier = info.taskId;
        infoSnapshot.taskUrl = info.taskUrl;
        infoSnapshot.filePath = info.filePath;
        infoSnapshot.priority = info.priority;
        infoSnapshot.status = info.status;
        infoSnapshot.totalSize = info.totalBytes;
        infoSnapshot.downloadedBytes = info.downloadedBytes;
        infoSnapshot.speed = speed;
        infoSnapshot.errorCode = info.errorCode;
        infoSnapshot.fileName = info.fileName;
        infoSnapshot.tag = info.tag;
        infoSnapshot.extraInfo3 = info.extraInfo3;
        infoSnapshot.headId = info.headId;

    }

    public void notifyDownloadChanged() {
        try {
            // Both receivers get the same snapshot object. A RemoteException from the task
            // listener skips the global callback for this update.
            if (info.listener != null) {
                info.listener.onChanged(infoSnapshot);
            }

            if (CallbackHolder.getCallback() != null) {
                CallbackHolder.getCallback().onProgress(infoSnapshot);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void notifyDownloadFinished() {
        // Sends the snapshot filled by the updateInfo call just before it in runTask's finally
        // block, without copying again.
        if (info.listener == null
                && CallbackHolder.getCallback() == null) {
            return;
        }

        try {
            if (info.listener != null) {
                info.listener.onFinished(infoSnapshot);
            }
            if (CallbackHolder.getCallback() != null) {
                CallbackHolder.getCallback().onStatusChanged(infoSnapshot);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载实体。
     *
     * @throws Exception 下载中的各种异常。
     */
    private void performDownload() throws Exception {
        // Stays true until the byte count is checked at the end, so any early return below leaves
        // runTask treating the run as unfinished.
        incomplete = true;

        Logger.debug("mInfo.mStatus:" + info.status);
        // Check for pause or cancel.
        if (info.isDeleted()) {
            return;
        }

        // 网络检查。需要读取设置文件。
        long fileLength;
        boolean onlyWifi = preferences.getBoolean(
                "setting_only_wifi_download", true);

        // A result of 1 means the network is unusable and 3 means only Wi-Fi is allowed but it is
        // not in use. Any other value passes, but the task must still be in status 192 to go on.
        int checkMode = NetworkChecker.checkNetwork(context, handler, onlyWifi);

        if (checkMode == 1) {
            throw new NetworkErrorException("Network blocked.");
        } else if (checkMode == 3) {
            throw new WifiOnlyException("Network only wifi.");
        } else if (!isStatus(192)) {
            return;
        }

        httpClient = HttpClientWrapper.newClient("DownloadTask");
        httpGet = new HttpGet(info.taskUrl);
        Logger.debug("ready for execute get");
        response = httpClient.execute(httpGet);

        // Status is checked again after the request returns, since another thread may have changed
        // it while the request ran.
        if (!isStatus(192)) {
            return;
        }

        Logger.debug("get mResponse: " + response.getStatusLine());

        // Only a 200 reply to the plain request goes on; any other code becomes a
        // NetworkErrorException.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // Get content's size
            fileLength = response.getEntity().getContentLength();
            // The content length is -1 when the server does not send it, and the completeness test
            // later is then skipped.
            info.totalBytes = fileLength;

            resuming = false;

            // A destination already there with exactly the announced length counts as done;
            // runTask turns FileExistsException into the completed status 197.
            if (destFile.exists() && fileLength == destFile.length()) {
                // Output file already exists.
                throw new FileExistsException(
                        "Output file already exists. Skipping download.");
            }

            // Check the output file's size.
            if (tempFile.exists()) {
                // Try to resume.
                httpGet.addHeader("Range", "bytes=" + tempFile.length() + "-");
                previousFileSize = tempFile.length();

                // Reset httpclient's connection
                httpClient.shutdown();
                // The first response is dropped by shutting down its client. The same HttpGet, now
                // carrying the Range header, is sent again on a new client.
                httpClient = HttpClientWrapper.newClient("DownloadTask");

                response = httpClient.execute(httpGet);
                if (!isStatus(192)) {
                    return;
                }
                // A partial file that is already as long as the whole content is simply renamed
                // into place and reported as existing.
                if (fileLength == tempFile.length()) {
                    tempFile.renameTo(destFile);

                    // Output file already exists.
                    throw new FileExistsException(
                            "Output file already exists. Skipping download.");
                }
                // A server that ignores the range sends the whole file again, so it is written
                // from the start.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    tempFile.delete();
                    previousFileSize = 0;
                }
                // Stays true even after the 200 reset, because previousFileSize is then 0 and the
                // progress count still comes out right.
                resuming = true;
            }

            // 检查存储空间不足
            long availableSize = FileUtils.getAvailableSpace();

            if (!isStatus(192)) {
                return;
            }

            // Only the missing bytes must fit. For 10 MB of content with 4 MB already in the
            // partial file, 6 MB of free space is enough.
            if (fileLength - tempFile.length() > availableSize) {
                throw new NoSpaceException("SD card no memory.");
            }

            // Check for cancel.
            if (info.status == 198) {
                throw new CancelException("Cancel download");
            }

            // 进入写入文件的状态
            setStatus(203);
            // The new status is saved and pushed before copying, because copyStream stops as soon
            // as the status is no longer 203.
            info.saveCurrent();
            updateInfo();

            // Opens the temp file read-write; copyStream seeks to its end, so new bytes go after
            // any resumed part.
            outputFile = new ProgressFile(tempFile, "rw");

            InputStream input = response.getEntity().getContent();

            long bytesCopied = copyStream(input, outputFile);

            // A stop during the copy throws CancelException; this check catches a status change
            // after the last read.
            if (!isStatus(203)) {
                return;
            }

            updateInfo();
            info.saveCurrent();

            Logger.debug("mPreviousFileSize:" + previousFileSize);
            Logger.debug("bytesCopied:" + bytesCopied);
            Logger.debug("mPreviousFileSize + bytesCopied:" + (previousFileSize + bytesCopied));
            Logger.debug("totalSize:" + fileLength);
            Logger.debug("mInfo.mStatus:" + info.status);

            // Short when earlier bytes plus copied bytes differ from the content length, unless
            // that length is unknown (-1). Example: 4000 resumed plus 5000 copied against 10000 is
            // 1000 short.
            incomplete = ((previousFileSize + bytesCopied != fileLength)
                    && (fileLength != -1));

            // Only a pass still in status 203 retries. Each retry sets 192 again and calls
            // performDownload recursively, which repeats the network checks and resumes from the
            // partial file.
            if (incomplete && info.status == 203) {
                retryCount += 1;
                Logger.debug("mRetryCount:" + retryCount);

                try {
                    Thread.sleep(200); // sleep for a while
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (retryCount <= MAX_RETRIES) {
                    setStatus(192);
                    info.saveCurrent();
                    updateInfo();
                    performDownload();
                } else {
                    throw new IOException("Download incomplete: "
                            + bytesCopied + " != " + fileLength);
                }
            }
        } else {
            throw new NetworkErrorException("Network error:"
                    + response.getStatusLine());
        }
    }

    /**
     * Set by performDownload on each pass and closed by copyStream's finally block.
     */
    private RandomAccessFile outputFile;
    private static final int BUFFER_SIZE = 8192;




    /**
     * 将输入复制到输出中。
     *
     * @param input -
     * @param output
     * @return 复制到输出的数据的字节数。
     * @throws NetworkErrorException -
     * @throws IOException -
     * @throws CancelException -
     */
    public long copyStream(InputStream input, RandomAccessFile output)
            throws NetworkErrorException, IOException, CancelException, WifiOnlyException {
        // Returns -1 when either stream is null, before anything is read or closed.
        if (null == input || null == output) {
            return -1;
        }

        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        long count = 0;
        int n = 0;
        long beginconnect =-1;//判断是否下载超时连接

        try {
            // Writing starts at the current end, so a resumed file keeps its earlier bytes.
            output.seek(output.length());// 定位指针到文件尾。
            // Restarts the speed sampling window for this pass; ProgressFile measures from these
            // values.
            lastProgressTime = SystemClock.elapsedRealtime();
            speedBaseBytes = 0;

            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                // Any status other than 203 ends the copy with CancelException, which runTask
                // catches and only logs.
                if (!isDownloading()) {
                    throw new CancelException("Cancel download");
                }

                output.write(buffer, 0, n);// Write to file.
                count += n;

                // The Wi-Fi setting and the network are checked again after every buffer, so a
                // change takes effect during a transfer.
                boolean onlyWifi = preferences.getBoolean(
                        "setting_only_wifi_download", true);

                int checkCode = NetworkChecker.checkNetwork(context, handler, onlyWifi);
                if (checkCode == 1) {
                    throw new NetworkErrorException("Network blocked.");
                } else if (checkCode == 3) {
                    throw new WifiOnlyException("Network only wifi.");
                }

                //判断是否连接超时
                if (bytesDownloaded==0){//已下载字节数为0表示还未接收到数据
                    // The first buffer seen while the count is still zero records a start time. A
                    // later buffer more than CONNECT_TIMEOUT (30 s) after that start, with the
                    // count still zero, throws ConnectTimeoutException. Any nonzero count clears
                    // the start time.
                    if (beginconnect>0){
                        if (System.currentTimeMillis()-beginconnect>CONNECT_TIMEOUT){
                            throw new ConnectTimeoutException("connection time out.");
                        }
                    }else{
                        beginconnect = System.currentTimeMillis();
                    }
                }else{
                    beginconnect=-1;
                }
                // Check for cancel.
                if (!isDownloading()) {
                    throw new CancelException("Cancel download");
                }
            }

            return count;
        } finally {
            // Runs on every exit, including cancel and errors: it closes the client and all
            // streams, and nulls httpClient so runTask's finally block does not shut the client
            // down again.
            httpClient.shutdown();
            httpClient = null;
            output.close();
            in.close();
            input.close();
        }
    }


    // Progress file, automatically notify download progress.
    final class ProgressFile extends RandomAccessFile {
        // bytes written through this file
        private long writtenBytes = 0;

        public ProgressFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        /**
         * Overrides the three-argument write that copyStream calls, so every buffer passes through
         * the speed and progress logic. The speed sample is taken before this write, so this
         * buffer's bytes count toward the next sample.
         */
        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            // 检查速度，用来通知速度信息
            long currentTime = SystemClock.elapsedRealtime();
            long timeDelta = currentTime - lastProgressTime;

            // Bytes since the last sample times 1000 over the elapsed ms, blended as three parts
            // old speed to one part new. Example: old speed 80000 B/s and 1200000 bytes in 1000 ms
            // give (240000 + 1200000) / 4 = 360000 B/s.
            if (timeDelta > 500) {
                long bytesDelta = writtenBytes - speedBaseBytes;
                long currSpeed = bytesDelta * 1000 / timeDelta;
                // The first sample is taken as it is, since there is nothing to blend it with.
                if (speed == 0) {
                    speed = currSpeed;
                } else {
                    speed = ((speed * 3) + currSpeed) / 4;
                }
                lastProgressTime = currentTime;
                speedBaseBytes = writtenBytes;
            }

            // If super.write throws IOException, writtenBytes is not raised and copyStream's
            // finally block closes the file.
            super.write(buffer, offset, count);
            writtenBytes += count;
            if (resuming) {
                bytesDownloaded = writtenBytes + previousFileSize;
            } else {
                bytesDownloaded = writtenBytes;
            }

            // Pushes and saves only when the count has moved more than 4096 bytes from the stored
            // value and more than a second has passed since the last save. updateInfo then sets
            // info.downloadedBytes, which resets the first measure.
            if (4096L < Math.abs(bytesDownloaded
                    - info.downloadedBytes) && 1000 < currentTime
                    - info.lastUpdateTime) {
                info.lastUpdateTime = currentTime;
                updateInfo();
                // saveNew runs under the task lock, the same lock that status changes use.
                synchronized (info) {
                    info.saveNew();
                }
            }
        }
    }

    
    /**
     * 检查下载状态是否正确。用来判断用户是否删除了下载或下载结束。
     * @return 如果状态不正确，返回false；否则返回true。
     */
    private boolean isDownloading() {
        return isStatus(203);
    }
    
    /**
     * 检查下载状态是否正确。用来判断用户是否删除了下载或下载结束。
     * @param status 需要检查的状态值。
     * @return 如果下载状态与指定的状态不一致，返回false；否则返回true。
     */
    private boolean isStatus(int status) {
    	// Reads status under the task lock, so a change made by another thread through setStatus
    	// is seen; every mismatch is logged.
    	boolean result = false;
        synchronized (info) {
        	if (info.status == status){
        		
        		result = true;
        	}
        }
        if (!result){
        	Logger.debug("cancel download, mInfo.mId:" + info.taskId);
        }
        return result;
    }


    @Override
    public Object call() {
        // Returns the task id string produced by runTask.
        return runTask();
    }

    public String runTask() {
        Logger.debug("thread begin,  " + info.targetName);

        // Set priority to BACKGROUND, so the download task won't slow down
        // the UI painting.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // 状态为192、190或203时先置为192再下载；其余状态无需下载，直接结束。
        if (info.status == 192
                || info.status == 190
                || info.status == 203) {

            setStatus(192);
            info.saveCurrent();
            updateInfo();
        } else {
            // A task not meant to download has its state pushed and saved, and the manager is told
            // to update it. The wake lock, cleanup and finished notice below are skipped.
            updateInfo();
            info.saveCurrent();
            DownloadManager.getInstance().updateTask(info.taskId, true);

            Logger.debug("thread end, mInfo.mStatus:" + info.status);
            return info.taskId;
        }

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = null;
        try {

            // The partial wake lock keeps the CPU on for the whole transfer and is released in
            // finally.
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "DownloadManager");
            wl.acquire();

            performDownload();

            Logger.debug("mInfo.mId:" + info.taskId);
            Logger.debug("mInfo.mStatus:" + info.status);
            Logger.debug("mInfo.mDeleted:" + info.paused);
            Logger.debug("mIncomplete:" + incomplete);

            // 下载成功
            if (isDownloading() && !info.paused && !incomplete) {
                Logger.debug("mInfo.mStatus:" + info.status);
                long finalSize = info.downloadedBytes;
                // Update the size information
                if (info.totalBytes < 0) {
                    info.totalBytes = finalSize;
                }

                // The error code is cleared, the file renamed and status set to 197 under one
                // lock. Readers that take the task lock therefore never see 197 before the rename.
                synchronized (info) {
                    info.errorCode = 0;
                    info.saveCurrent();

                    // Rename the temporary downloaded file to real file name
                    tempFile.renameTo(destFile);
                    setStatus(197);

                    info.saveCurrent();
                }
            }
        } catch (WifiOnlyException e) {
            // Each failure sets error status 196 with its own code: 17 for Wi-Fi only, 2 for
            // network, 5 for no space, 4 for timeout, 3 for other I/O and 1 for anything else.
            info.errorCode = 17;
            setStatus(196);
            Logger.debug(" e:" + e);
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            info.errorCode = 2;
            setStatus(196);
            Logger.debug(" e:" + e);
            e.printStackTrace();
        } catch (FileExistsException e) {
            markCompleted();
            Logger.debug(" e:" + e);
            e.printStackTrace();
        } catch (NoSpaceException e) {
            info.errorCode = 5;
            setStatus(196);
            Logger.debug(" e:" + e);
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            info.errorCode = 4;
            setStatus(196);
            Logger.debug(" e:" + e);
            e.printStackTrace();
        } catch (IOException e) {
            // This generic IOException path, which also carries the retry-limit failure, deletes
            // both the partial and the destination file, so the next attempt starts from zero.
            destFile.delete();
            tempFile.delete();
            info.errorCode = 3;
            setStatus(196);
            Logger.debug(" e:" + e);
            e.printStackTrace();
        } catch (CancelException e) {
            // A cancel leaves the status and the files as they are.
            Logger.debug(" e:" + e);
        } catch (Exception e) {
            info.errorCode = 1;
            setStatus(196);
            Logger.debug(" e:" + e);
            e.printStackTrace();
        } finally {
            // Runs after every outcome: it shuts the client if still open and releases the wake
            // lock, then saves, refreshes the snapshot, removes the task from the manager and
            // sends the finished notice, in that order so the notice carries the final state.
            if (httpClient != null) {
                httpClient.shutdown();
            }

            if (wl != null) {
                wl.release();
            }
            info.saveCurrent();
            updateInfo();
            DownloadManager.getInstance().removeTask(info.taskId);
            notifyDownloadFinished();
        }

        Logger.debug("thread end,  " + info.targetName);
        return info.taskId;
    }

    /**
     * Base for the worker's own failures; the optional detail string is only stored and returned.
     */
    class DownloadException extends Exception {
		private static final long serialVersionUID = 1L;
		private String errorDetail;

		public DownloadException(String message) {
			super(message);
		}
		public DownloadException(String message, String detail) {
			super(message);
			errorDetail = detail;
		}
		public String getDetail() {
			return errorDetail;
		}
    }

    class FileExistsException extends DownloadException {
        private static final long serialVersionUID = 1L;

		public FileExistsException(String message) {
            super(message);
        }
    }
    
    class CancelException extends DownloadException {
		private static final long serialVersionUID = 1L;

		public CancelException(String message) {
            super(message);
        }
    }
    
    class WifiOnlyException extends DownloadException {
        private static final long serialVersionUID = 1L;

		public WifiOnlyException(String message) {
            super(message);
        }
    }
    
    class NoSpaceException extends DownloadException {
        private static final long serialVersionUID = 1L;

		public NoSpaceException(String message) {
            super(message);
        }
    }    

    /**
     * Used when the file turns out to be already there; status 197 is set and saved under the task
     * lock.
     */
    private void markCompleted() {
        // 特殊状况，完成。
        synchronized (info) {
            setStatus(197);
            info.saveCurrent();
        }
    }

    /**
     * Only writes the field under the lock; callers save and notify on their own.
     */
    public void setStatus(int status) {
        synchronized (info) {
            info.status = status;

        }
    }
}
