/*
 * Keeps a JSON report cache in app-private storage and uploads it in batches with size limits.
 * enqueue hands reports to one background thread. uploadReports merges them with the cache loaded
 * from disk, splits them newest-first into batches, adds session credentials and sends one batch
 * at a time. The send result decides whether a batch is dropped, kept for later, or whether the
 * whole cache is cleared. The static field cache holds the in-memory copy, and every disk write
 * goes through writeFile, which overwrites the file while holding a shared lock. The class also
 * holds a configurable host string and a signing helper.
 */
package cn.jpush.android.cache;

import android.content.Context;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache {
    private static final String logTag;
    /**
     * In-memory copy of the persisted report object; null means it has not been loaded yet or was
     * cleared, and uploadReports then reloads it from the file named by strings[0].
     */
    public static JSONObject cache;
    public static WeakReference<JSONObject> cacheRef;
    /**
     * Monitor taken only by writeFile, so two threads never write a file at the same time.
     */
    private static Object lock;
    private static String suffix;
    /**
     * Host chosen through setHost; it stays empty until setHost runs and is the fallback that
     * resolveHost returns when its lookup fails.
     */
    private static String host;
    private static final String resolvedHost;
    private static ExecutorService executor;
    /**
     * Table of 32 interned strings filled by the static block; the rest of the class reads file
     * names, JSON keys, charset names and log prefixes from it by index.
     */
    static final String[] strings;

    static {
        // Decode the XOR-masked string table
        String[] ss = new String[32];

        // s is the masked text of the current entry, i is the slot it fills, and dex picks the
        // next switch branch; starting at -1 sends the first pass to the default branch, which
        // fills slot 0.
        String s = "";
        int i = 0;
        int dex = -1;

        while(true){

            char[] chars = s.toCharArray();
            for (int ci = 0, cs = chars.length; ; ci++) {
                char c = chars[ci];
                // Each character is XORed with one of five keys, chosen by its position modulo 5,
                // so the same key repeats every fifth character.
                switch (ci % 5) {
                    case 0:
                        char xor12 = 'z';
                        chars[ci] = (char) (c ^ xor12);
                        break;
                    case 1:
                        char xor22 = 12;
                        chars[ci] = (char) (c ^ xor22);
                        break;
                    case 2:
                        char xor32 = 86;
                        chars[ci] = (char) (c ^ xor32);
                        break;
                    case 3:
                        char xor42 = 19;
                        chars[ci] = (char) (c ^ xor42);
                        break;
                    case 4:
                        char xor51 = 51;
                        chars[ci] = (char) (c ^ xor51);
                        break;
                }
                if (cs <= ci + 1) {
                    break;
                }
            }
            String string = new String(chars);

            // Each branch stores the current entry in slot i and moves on to the next slot:
            // default fills 0, case 0 fills 1, and so on up to case 30, which fills 31 and leaves
            // the loop, so slots 0 through 31 are filled in order.
            switch(dex){
            case 0: ss[i] = string.intern(); i = 2; s = ""; dex = 1; continue;
case 1: ss[i] = string.intern(); i = 3; s = ""; dex = 2; continue;
case 2: ss[i] = string.intern(); i = 4; s = ""; dex = 3; continue;
case 3: ss[i] = string.intern(); i = 5; s = ""; dex = 4; continue;
case 4: ss[i] = string.intern(); i = 6; s = ""; dex = 5; continue;
case 5: ss[i] = string.intern(); i = 7; s = ""; dex = 6; continue;
case 6: ss[i] = string.intern(); i = 8; s = ""; dex = 7; continue;
case 7: ss[i] = string.intern(); i = 9; s = ""; dex = 8; continue;
case 8: ss[i] = string.intern(); i = 10; s = ""; dex = 9; continue;
case 9: ss[i] = string.intern(); i = 11; s = ""; dex = 10; continue;
case 10: ss[i] = string.intern(); i = 12; s = ""; dex = 11; continue;
case 11: ss[i] = string.intern(); i = 13; s = ""; dex = 12; continue;
case 12: ss[i] = string.intern(); i = 14; s = ""; dex = 13; continue;
case 13: ss[i] = string.intern(); i = 15; s = ""; dex = 14; continue;
case 14: ss[i] = string.intern(); i = 16; s = ""; dex = 15; continue;
case 15: ss[i] = string.intern(); i = 17; s = ""; dex = 16; continue;
case 16: ss[i] = string.intern(); i = 18; s = ""; dex = 17; continue;
case 17: ss[i] = string.intern(); i = 19; s = ""; dex = 18; continue;
case 18: ss[i] = string.intern(); i = 20; s = ""; dex = 19; continue;
case 19: ss[i] = string.intern(); i = 21; s = ""; dex = 20; continue;
case 20: ss[i] = string.intern(); i = 22; s = ""; dex = 21; continue;
case 21: ss[i] = string.intern(); i = 23; s = ""; dex = 22; continue;
case 22: ss[i] = string.intern(); i = 24; s = ""; dex = 23; continue;
case 23: ss[i] = string.intern(); i = 25; s = ""; dex = 24; continue;
case 24: ss[i] = string.intern(); i = 26; s = ""; dex = 25; continue;
case 25: ss[i] = string.intern(); i = 27; s = ""; dex = 26; continue;
case 26: ss[i] = string.intern(); i = 28; s = ""; dex = 27; continue;
case 27: ss[i] = string.intern(); i = 29; s = ""; dex = 28; continue;
case 28: ss[i] = string.intern(); i = 30; s = ""; dex = 29; continue;
case 29: ss[i] = string.intern(); i = 31; s = ""; dex = 30; continue;
case 30: ss[i] = string.intern(); break;

default:
ss[i] = string.intern(); i = 1; s = ""; dex = 0; continue;
            }

            break;
    }

        strings = ss;


        logTag = ReportCache.class.getSimpleName();

        // host starts empty, so resolveHost returns an empty string on failure until setHost has
        // run.
        ReportCache.host = "";
        String string = "";
        char[] chars = string.toCharArray();
        // Unmasks the suffix with the same five-key cycle used for the table.
        for (int ci = 0, cs = chars.length; ; ci++) {
            char c = chars[ci];
            switch (ci % 5) {
                case 0:
                    char xor11 = 'z';
                    chars[ci] = (char) (c ^ xor11);
                    break;
                case 1:
                    char xor21 = 12;
                    chars[ci] = (char) (c ^ xor21);
                    break;
                case 2:
                    char xor31 = 86;
                    chars[ci] = (char) (c ^ xor31);
                    break;
                case 3:
                    char xor41 = 19;
                    chars[ci] = (char) (c ^ xor41);
                    break;
                case 4:
                    char xor52 = 51;
                    chars[ci] = (char) (c ^ xor52);
                    break;
            }
            if (cs <= ci + 1) {
                break;
            }
        }

        String suff = new String(chars);
        ReportCache.suffix = suff.intern();
        // Computed once, so a later setHost call does not change the value that resolveHost
        // returns on success.
        resolvedHost = new StringBuilder(strings[31]).append(ReportCache.suffix).toString();
        // A single worker thread runs the queued upload tasks one at a time, in the order they
        // were submitted.
        ReportCache.executor = Executors.newSingleThreadExecutor();
        ReportCache.cacheRef = null;
        ReportCache.cache = null;
        ReportCache.lock = new Object();
    }

    public static String getHost() {
        return host;
    }

    /**
     * Looks up the name in strings[30] through DNS only to test whether it resolves; the resolved
     * address is discarded. Success returns resolvedHost, and any exception returns host instead.
     * The lookup blocks, and Android rejects network calls on the main thread; that exception is
     * caught here too and yields host.
     */
    public static String resolveHost() {
        try {
            InetAddress.getByName(strings[30]);
        }catch(Exception e){
            return ReportCache.host;
        }
        return resolvedHost;
    }

    /**
     * Base64-encodes the string's bytes in the platform default charset; a null argument or any
     * failure inside the try is logged and gives null.
     */
    public static String encode(String content) {
        String s = null;
        try {
            s = Base64.encode(content.getBytes(), 10);
        } catch (Exception e) {
            Logger.e();
        }
        return s;
    }

    /**
     * Returns the session id in decimal followed by md5Hex(sessionId + md5Hex(secret) + body). For
     * session id 42 the result is "42" followed by the outer hash. It returns null when the body
     * is empty, the session id is 0, the secret is empty or the outer hash comes back empty.
     */
    public static String buildSign(Context context, String body) {
        long sessionId;
        String sessionSecret;
        if (StringUtils.isEmpty(body)) {
            Logger.b();
            return null;
        }

        sessionId = DeviceHelper.getSessionId(context);
        if(sessionId == 0){
            Logger.b();
            return null;
        }

        sessionSecret = DeviceHelper.getSessionSecret(context);
        if (StringUtils.isEmpty(sessionSecret)) {
            Logger.b();
            return null;
        }

        String md5Hex = DeviceHelper.md5Hex(sessionSecret);

        String apiKey = sessionId + md5Hex + body;
        String md5Hex2 = DeviceHelper.md5Hex(apiKey);
        if (StringUtils.isEmpty(md5Hex2)) {
            return null;
        }
        return sessionId + "" + md5Hex2;
    }

    /**
     * Called after a batch is handled so it is not sent again. The other batches are merged back
     * into the cache and persisted. A list holding just one batch means nothing is left, so the
     * whole cache is cleared.
     */
    static void removeSentBatch(Context context, JSONObject cache, JSONArray sentBatch, ArrayList<JSONArray> batches) {
        if (batches == null) {
            return;
        }

        // This check comes before the null check on sentBatch, so a one-batch list clears the
        // cache even when sentBatch is null.
        if (batches.size() == 1) {
            ReportCache.cache = null;
            clearCache(context);
            return;
        }

        if (sentBatch == null) {
            return;
        }

        if (batches.size() > 1) {
            // remaining shrinks with each handled batch, so the last batch of an upload reaches
            // the size-1 branch above.
            batches.remove(sentBatch);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < batches.size(); i++) {
                JSONArray batch = batches.get(i);
                for (int j = 0; j < batch.length(); j++) {
                    if (batch.optJSONObject(j) == null) {
                        continue;
                    }
                    jsonArray.put(batch.optJSONObject(j));
                }
            }
            try {
                cache.put(strings[1], jsonArray);
            } catch (JSONException ignored) {
            }
            ReportCache.cache = cache;
            writeFile(context, strings[0], cache);
        }
    }

    /**
     * Passing null to writeFile writes an empty string, which truncates the cache file; readFile
     * then treats it as empty.
     */
    private static void clearCache(Context context) {
        ReportCache.cache = null;
        writeFile(context, strings[0], null);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Wraps a single report in an array and queues it with no callback.
     */
    public static void enqueueOne(Context context, JSONObject report) {
        JSONArray jsonArray = new JSONArray().put(report);
        enqueue(context, jsonArray, (UploadCallback) null);

    }

    /**
     * Makes room for batchSize more bytes under the 204800-byte cap (200 × 1024) by dropping the
     * oldest reports first. Sizes are measured as bytes in the charset strings[11].
     */
    public static void trimCache(Context context, int batchSize) {
        if(cache == null){
            return;
        }
        // A request as large as the whole cap cannot fit alongside any cached data, so the cache
        // is emptied outright.
        if(batchSize >= 204800){
            clearCache(context);
            return;
        }
        int cacheLength = 0;
        try {
            cacheLength = cache.toString().getBytes(strings[11]).length;
        } catch (UnsupportedEncodingException ignored) {
        }
        // Nothing to do when the cached bytes plus the new bytes stay within the cap.
        if(batchSize + cacheLength - 204800 <= 0){
            return;
        }
        JSONArray reports;
        reports = cache.optJSONArray(strings[1]);
        if(reports == null || reports.length() <= 0){
            return;
        }
        try {
            int mark = 0;
            JSONArray newReports = new JSONArray();
            int i = 0;
            int excessSize;
            // mark counts the bytes of the reports already passed over, from the oldest (index 0)
            // onward. A report is kept only once mark has reached the excess. With a 200000-byte
            // cache and batchSize 10000, the excess is 5200. With two 3000-byte reports first,
            // both are dropped (mark 0, then 3000), and the third is kept because mark is then
            // 6000.
            for(excessSize = batchSize + cacheLength - 204800; i < reports.length(); i++){
                JSONObject report = reports.getJSONObject(i);
                if(report != null) {
                    if (mark >= excessSize) {
                        newReports.put(report);
                    }
                    mark += report.toString().getBytes(strings[11]).length;
                }
            }
            if(newReports.length() > 0){
                cache.put(strings[1], newReports);
            }else{
                // If every report was dropped, the cache itself becomes null, and the write below
                // empties the file.
                cache = null;
            }
            writeFile(context, strings[0], cache);
        }catch(JSONException e){

        }  catch (UnsupportedEncodingException ignored) {
        }
    }

    /**
     * Replaces the in-memory cache and persists it in one step.
     */
    private static void saveCache(Context context, JSONObject cache) {
        ReportCache.cache = cache;
        writeFile(context, strings[0], cache);
    }

    /**
     * Merges every non-null report of every batch into one array, stores it under strings[1] and
     * persists, so all the listed batches survive for a later upload.
     */
    private static void saveBatches(Context context, JSONObject cache, ArrayList<JSONArray> batches) {
        if (batches == null || batches.size() <= 0) {
            clearCache(context);
        }
        JSONArray merged = new JSONArray();
        for (int i = 0; i < batches.size(); i++) {
            JSONArray batch = batches.get(i);
            for (int j = 0; j < batch.length(); j++) {
                if (batch.optJSONObject(j) == null) {
                    continue;
                }
                merged.put(batch.optJSONObject(j));
            }
        }
        try {
            cache.put(strings[1], merged);
        } catch (JSONException ignored) {
        }
        ReportCache.cache = cache;
        writeFile(context, strings[0], cache);
    }

    /**
     * Splits reports into batches of at most 20480 bytes (20 × 1024), walking from the newest
     * report backwards. It stops taking older reports once the running total passes 204800 bytes,
     * so the oldest overflow is left out. The batchSize argument is not read, and the limits are
     * fixed.
     */
    private static ArrayList<JSONArray> splitBatches(JSONArray reports, int batchSize) {
        ArrayList<JSONArray> batches = new ArrayList<JSONArray>();
        int currentBatchSize = 0;
        int batchTotalSize = 0;
        int reportSize = 0;
        JSONArray batch = new JSONArray();

        if (reports == null || reports.length() <= 0) {
            return batches;
        }

        // Walk from the newest report backwards
        for (int i = reports.length() - 1; i >= 0; i--) {
            JSONObject report = reports.optJSONObject(i);
            if (report == null) {
                continue;
            }
            try {
                reportSize = report.toString().getBytes(strings[12]).length;
                batchTotalSize += reportSize;
                // The total-size cut-off is not applied at indices 1 and 0, so those two reports
                // are still placed in batches even when the running total has passed the cap.
                if (batchTotalSize <= 204800 || i <= 1) {
                    // A report that would push the current batch past 20480 bytes closes that
                    // batch and starts a new one. With sizes 4000, 8000 and 15000 (newest first),
                    // the first batch holds 4000 and 8000, giving 12000; adding 15000 would make
                    // 27000, so 15000 opens a second batch. If the very first report is over
                    // 20480, an empty batch is added first; uploadReports skips empty batches.
                    if (currentBatchSize + reportSize > 20480) {
                        currentBatchSize = reportSize;
                        batches.add(batch);
                        batch = new JSONArray();
                        batch.put(report);
                    } else {
                        currentBatchSize += reportSize;
                        batch.put(report);
                    }
                } else {
                    break;
                }
            } catch (UnsupportedEncodingException e) {
                e.getMessage();
                Logger.e();
            }
        }
        if (batch.length() > 0) {
            batches.add(batch);
        }
        return batches;
    }

    /**
     * Returns at once; the upload runs later on the single executor thread.
     */
    public static void enqueue(Context context, JSONArray reports, UploadCallback callback) {
        executor.execute(new UploadTask(context, reports, callback));
    }

    /**
     * Runs on the executor thread. It appends the new reports to the stored array, then either
     * only persists them (offline) or sends them batch by batch. Each batch is written into the
     * cache object under strings[1] and sent. The send result code decides what is kept.
     */
    static void uploadReports(Context context, JSONArray reports, UploadCallback callback) {
        if (context == null) {
            Logger.b();
            return;
        }
        if (reports == null || reports.length() <= 0) {
            Logger.b();
            return;
        }
        String filename = strings[0];
        // The cache file is read only when nothing is held in memory; after that the in-memory
        // copy is used.
        if (ReportCache.cache == null) {
            ReportCache.cache = readFile(context, filename);
        }
        JSONObject cache = ReportCache.cache;
        if (cache == null) {
            cache = new JSONObject();
        }
        JSONArray allReports = cache.optJSONArray(strings[1]);
        if (allReports == null) {
            allReports = new JSONArray();
        }
        try {
            for (int i = 0; i < reports.length(); i++) {
                allReports.put(reports.get(i));
            }
            // Without a network the reports are only stored
            if (!DeviceHelper.isNetworkConnected(context)) {
                cache.put(strings[1], allReports);
                writeFile(context, strings[0], cache);
                return;
            }
        } catch (JSONException ignored) {
        }
        // Batches come out newest first, so the newest reports are sent first, and reports beyond
        // the 204800-byte total are not in any batch.
        ArrayList<JSONArray> batches = splitBatches(allReports, 20480);
        // remaining starts as a copy of all batches and loses each batch as it is handled, so
        // saveBatches and removeSentBatch always see what is still unsent.
        ArrayList<JSONArray> remaining = new ArrayList<JSONArray>();
        remaining.addAll(batches);
        try {
            (new StringBuilder(strings[6])).append(allReports.toString().getBytes(strings[11]).length).toString();
            Logger.b();
        } catch (UnsupportedEncodingException ignored) {
        }
        (new StringBuilder(strings[7])).append(batches.size()).append(strings[4]).toString();
        Logger.b();
        boolean stop = false;
        for (int i = 0; i < batches.size(); i++) {
            JSONArray batch = batches.get(i);
            if (stop) {
                break;
            }
            if (batch.length() <= 0) {
                // Empty batches, which splitBatches can produce, are dropped without being sent.
                remaining.remove(batch);
            } else {
                try {
                    cache.put(strings[1], batch);
                } catch (JSONException e) {
                    (new StringBuilder(strings[5])).append(e).toString();
                    Logger.b();
                    // If the batch cannot be stored in the payload, it is dropped so it cannot
                    // block the batches after it.
                    removeSentBatch(context, cache, batch, remaining);
                    continue;
                }
                try {
                    cache.put(strings[2], "");
                    long sessionId;
                    boolean ready;
                    // A session id of 0 or an empty push token means the payload cannot be sent
                    // yet, so the cache is persisted as it stands and the whole upload ends.
                    if ((sessionId = DeviceHelper.getSessionId(context)) == 0L) {
                        Logger.e();
                        ready = false;
                    } else {
                        cache.put(strings[10], sessionId);
                        String pushServiceToken;
                        if (StringUtils.isEmpty(pushServiceToken = DeviceHelper.getPushServiceToken(context))) {
                            Logger.e();
                            ready = false;
                        } else {
                            cache.put(strings[8], pushServiceToken);
                            ready = true;
                        }
                    }
                    if (!ready) {
                        saveCache(context, cache);
                        return;
                    }
                } catch (Exception e) {
                    (new StringBuilder(strings[9])).append(e).toString();
                    Logger.b();
                    saveCache(context, cache);
                    return;
                }
                if (cache != null) {
                    try {
                        (new StringBuilder(strings[3])).append(cache.toString(1)).toString();
                        Logger.c();
                    } catch (JSONException e) {
                        (new StringBuilder(strings[3])).append(cache.toString()).toString();
                        Logger.c();
                    }
                }
                // Results 200 and -2 to -5 drop this batch. Results -1, 404, 429 and 500 persist
                // every batch still in remaining, this one included. Result 401 clears the cache
                // and ends the loop. Any other result saves nothing for this batch and moves on to
                // the next one.
                switch (ReportSender.send(context, cache, true)) {
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                        removeSentBatch(context, cache, batch, remaining);
                        break;
                    case -1:
                    case 404:
                    case 429:
                    case 500:
                        saveBatches(context, cache, remaining);
                        break;
                    case 200:
                        removeSentBatch(context, cache, batch, remaining);
                        break;
                    case 401:
                        stop = true;
                        clearCache(context);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Overwrites the named app-private file with the JSON text, or with an empty string when json
     * is null, and returns whether the write succeeded. cacheName only picks the label used in log
     * messages: strings[15] for the report cache file, strings[22] for any other file.
     */
    public static boolean writeFile(Context context, String filename, JSONObject json) {
        if (StringUtils.isEmpty(filename)) {
            Logger.b();
            return false;
        }
        FileOutputStream fos = null;
        String cacheName;
        if (filename.equals(strings[0])) {
            cacheName = strings[15];
        } else {
            cacheName = strings[22];
        }

        if (context == null) {
            (new StringBuilder(strings[19])).append(cacheName).toString();
            Logger.b();
            return false;
        }

        synchronized (lock) {

            String jsonString =  "";
            if(json != null) {
                jsonString += json.toString();
                if (filename.equals(strings[0])) {
                    try {
                        (new StringBuilder(strings[17])).append(json.toString(1)).toString();
                        Logger.d();
                    } catch (Exception e) {
                        (new StringBuilder(strings[17])).append(json.toString()).toString();
                        Logger.d();
                    }
                }
            }
            try {
                // MODE_PRIVATE replaces the file's contents instead of appending, so each call
                // leaves exactly the latest object on disk.
                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                fos.write(jsonString.getBytes(strings[12]));
                return true;
            } catch (FileNotFoundException e) {
                (new StringBuilder(strings[20])).append(cacheName).append(strings[14]).append(e.getMessage()).toString();
                Logger.b();
                return false;
            } catch (UnsupportedEncodingException e) {
                (new StringBuilder(strings[18])).append(cacheName).append(strings[21]).append(e.getMessage()).toString();
                Logger.b();
                return false;
            } catch (IOException e) {
                (new StringBuilder(strings[16])).append(cacheName).append(strings[21]).append(e.getMessage()).toString();
                Logger.b();
                return false;
            } finally {
                // Runs on every path, including the early returns inside the try, so the stream is
                // always closed.
                closeQuietly(fos);
            }
        }
    }

    /**
     * Reads the whole named file and parses it as a JSON object. A null or empty name, null
     * context, missing file, empty content, bad charset, bad JSON or I/O error each give null, so
     * callers must treat null as no cache.
     */
    public static JSONObject readFile(Context context, String filename) {
        FileInputStream fis = null;
        String cacheName;
        if (filename == null) {
            Logger.b();
            return null;
        }
        if (filename.length() <= 0) {
            Logger.b();
            return null;
        }

        if (filename.equals(strings[0])) {
            cacheName = strings[15];
        } else {
            cacheName = strings[22];
        }

        if (context == null) {
            (new StringBuilder(strings[23])).append(cacheName).toString();
            Logger.b();
            return null;
        }

        String result = null;

        try {
            fis = context.openFileInput(filename);
            // Sizes the buffer from available() plus one byte and reads it in a single call.
            byte[] bytes = new byte[fis.available() + 1];
            fis.read(bytes);
            result = new String(bytes, strings[12]);
            if (StringUtils.isEmpty(result)) {
                String emptyMessage = cacheName + strings[27];
                Logger.b();
                return null;
            }
            return new JSONObject(result);
        } catch (FileNotFoundException e) {
            (new StringBuilder(strings[20])).append(cacheName).append(strings[24]).append(e.getMessage()).toString();
            Logger.b();
            return null;
        } catch (UnsupportedEncodingException e) {
            (new StringBuilder(strings[18])).append(cacheName).append(strings[25]).append(e.getMessage()).toString();
            Logger.b();
            return null;
        } catch (JSONException e) {
            (new StringBuilder(strings[26])).append(cacheName).append(strings[29]).append(e.getMessage()).toString();
            Logger.b();
            return null;
        } catch (IOException e) {
            (new StringBuilder(strings[28])).append(cacheName).append(strings[25]).append(e.getMessage()).toString();
            Logger.b();
            return null;
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Makes sure the stored host starts with strings[13] and ends with suffix, adding each one
     * only if it is missing, so calling it twice with its own result changes nothing. newHost must
     * not be null, because startsWith is called on it directly.
     */
    public static String setHost(String newHost) {
        String my_host = newHost;
        if (!my_host.startsWith(strings[13])) {
            my_host = new StringBuilder(strings[13]).append(my_host).toString();
        }
        if (!my_host.endsWith(ReportCache.suffix)) {
            my_host = my_host + ReportCache.suffix;
        }
        ReportCache.host = my_host;
        return my_host;
    }
}
