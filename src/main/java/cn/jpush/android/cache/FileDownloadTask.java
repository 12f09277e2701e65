/*
 * Downloads one URL into a directory on whatever thread runs it, and reports the outcome through
 * the callback: true with the file's absolute path on success, false with an empty string
 * otherwise. The file name is the URL text after the last slash. An existing file whose length
 * equals the nonzero response length is reused without reading the body; any other existing file
 * is replaced by the streamed body.
 */
package cn.jpush.android.cache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class FileDownloadTask implements Runnable {

    final ResultCallback callback;
    final String url;
    final String savePath;

    /**
     * Only stores its arguments; no network or disk work happens until run, which
     * HttpUtil.downloadFile calls on a new thread.
     */
    FileDownloadTask(String url, String savePath, ResultCallback callback) {
        this.url = url;
        this.savePath = savePath;
        this.callback = callback;
    }

    @Override
    public void run() {


        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;

        DefaultHttpClient client = HttpUtil.createClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response;
        long contentLength;
        File file;
        try {
            response = client.execute(get);
            // Any status other than 200, including other 2xx codes, ends in a failure callback
            // before the disk is touched.
            if (response.getStatusLine().getStatusCode() != 200){
                callback.onResult(false, "");
                return ;
            }

            // This is -1 when the server sends no length, and File.length is never negative, so
            // the reuse check below cannot match in that case.
            contentLength = response.getEntity().getContentLength();

            int i =  url.lastIndexOf("/");
            String fname = url.substring(i+1);
            // Rejecting . and .. stops the name from resolving to savePath itself or to its
            // parent.
            if (fname.length() == 0 || ".".equals(fname) || "..".equals(fname)) {
                callback.onResult(false, "");
                return;
            }
            file = new File(savePath, fname);

            if (file!=null && file.exists()) { // 文件存在时
                // A zero-length match is not reused, so an empty existing file is deleted and
                // rewritten.
                if (file.length() == contentLength && contentLength != 0) { // 文件长度相同时，直接返回
                    callback.onResult(true, file.getAbsolutePath());
                    return;
                } else { // 长度不同，删除文件，重建
                    // The results of delete and createNewFile are ignored; the FileOutputStream
                    // below truncates the file in any case.
                    file.delete();
                    file.createNewFile();
                }
            } else { // 文件不存在，判断目录是否存在
                File dirFile = new File(savePath); // 路径
                if (!dirFile.exists()){ // 不存在，创建路径
                    dirFile.mkdirs();
                }
                file.createNewFile(); // 创建文件
            }

            // 大文件，一块块读
            is = response.getEntity().getContent();
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(file);
            // Copies in 1 KB chunks, so the whole body is never held in memory.
            byte[] temp = new byte[1024];
            int lenStep = 0;
            while ((lenStep = bis.read(temp)) != -1) {
                fos.write(temp, 0, lenStep);
            }
            fos.flush();

            callback.onResult(true, file.getAbsolutePath());

        } catch (Exception e) {
            Logger.logException();
            callback.onResult(false, "");
        } finally {
            // Each stream is closed in its own try, so a close failure on one still lets the
            // others close.
            try {
                if (fos != null) {
                    fos.close();
                }
            }catch (IOException e) {
            }

            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }


    }
}
