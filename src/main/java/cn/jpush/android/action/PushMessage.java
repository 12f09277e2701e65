/*
 * Base message model for pushed notices. parseFromJson reads display, loop and resource settings
 * from a JSON object, checks the activity name, and then passes the payload chosen by
 * PushDispatcher.getJsonObject to the subclass's parseJson. displayType decides whether
 * getTitleText, getPath and getThumbnail cast this to ApkDownloadInfo or ActionMessage. The static
 * helpers fetch resources with HttpUtil into per-app-key directories, refuse any path whose
 * canonical form leaves that directory, and report failures through ServiceInterface.reportError
 * codes. JSON keys and log texts come from a 30-slot table filled once at class load.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.PushConfig;
import cn.jpush.android.cache.DeviceHelper;
import cn.jpush.android.cache.FileUtils;
import cn.jpush.android.cache.HttpUtil;
import cn.jpush.android.cache.Logger;
import cn.jpush.android.cache.StorageUtils;
import cn.jpush.android.cache.StringUtils;
import cn.jpush.android.service.ServiceInterface;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息实体基类
 * 
 * 
 */
public abstract class PushMessage implements Serializable {

    /* 字符串表（json键名、日志文本等） */
    private static final String[] STRINGS;

    /* 解码字符串表：每个字符与按位置循环的密钥异或 */
    static {
        // Same state machine as elsewhere in the package: state -1 writes slot 0, states 0 to 28
        // write slots 1 to 29, and state 28 publishes the full table as STRINGS and exits.
        String[] table = new String[30];
        int index = 0;
        String encoded = "";
        int state = -1;
        while (true) {
            char[] chars;
            int length = (chars = encoded.toCharArray()).length;
            int pos = 0;
            do {
                char ch = chars[pos];
                int key;
                // Position modulo 5 picks one of the listed keys, so the pattern repeats every
                // five characters; XOR with the same key inverts itself.
                switch (pos % 5) {
                    case 0:
                        key = 11;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 33;
                        break;
                }
                chars[pos] = (char) (ch ^ key);
            } while (length > ++pos);
            String decoded = new String(chars).intern();
            switch (state) {
                case 0:
                    table[index] = decoded;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                case 1:
                    table[index] = decoded;
                    index = 3;
                    encoded = "";
                    state = 2;
                    continue;
                case 2:
                    table[index] = decoded;
                    index = 4;
                    encoded = "";
                    state = 3;
                    continue;
                case 3:
                    table[index] = decoded;
                    index = 5;
                    encoded = "";
                    state = 4;
                    continue;
                case 4:
                    table[index] = decoded;
                    index = 6;
                    encoded = "";
                    state = 5;
                    continue;
                case 5:
                    table[index] = decoded;
                    index = 7;
                    encoded = "";
                    state = 6;
                    continue;
                case 6:
                    table[index] = decoded;
                    index = 8;
                    encoded = "";
                    state = 7;
                    continue;
                case 7:
                    table[index] = decoded;
                    index = 9;
                    encoded = "";
                    state = 8;
                    continue;
                case 8:
                    table[index] = decoded;
                    index = 10;
                    encoded = "";
                    state = 9;
                    continue;
                case 9:
                    table[index] = decoded;
                    index = 11;
                    encoded = "";
                    state = 10;
                    continue;
                case 10:
                    table[index] = decoded;
                    index = 12;
                    encoded = "";
                    state = 11;
                    continue;
                case 11:
                    table[index] = decoded;
                    index = 13;
                    encoded = "";
                    state = 12;
                    continue;
                case 12:
                    table[index] = decoded;
                    index = 14;
                    encoded = "";
                    state = 13;
                    continue;
                case 13:
                    table[index] = decoded;
                    index = 15;
                    encoded = "";
                    state = 14;
                    continue;
                case 14:
                    table[index] = decoded;
                    index = 16;
                    encoded = "";
                    state = 15;
                    continue;
                case 15:
                    table[index] = decoded;
                    index = 17;
                    encoded = "";
                    state = 16;
                    continue;
                case 16:
                    table[index] = decoded;
                    index = 18;
                    encoded = "";
                    state = 17;
                    continue;
                case 17:
                    table[index] = decoded;
                    index = 19;
                    encoded = "";
                    state = 18;
                    continue;
                case 18:
                    table[index] = decoded;
                    index = 20;
                    encoded = "";
                    state = 19;
                    continue;
                case 19:
                    table[index] = decoded;
                    index = 21;
                    encoded = "";
                    state = 20;
                    continue;
                case 20:
                    table[index] = decoded;
                    index = 22;
                    encoded = "";
                    state = 21;
                    continue;
                case 21:
                    table[index] = decoded;
                    index = 23;
                    encoded = "";
                    state = 22;
                    continue;
                case 22:
                    table[index] = decoded;
                    index = 24;
                    encoded = "";
                    state = 23;
                    continue;
                case 23:
                    table[index] = decoded;
                    index = 25;
                    encoded = "";
                    state = 24;
                    continue;
                case 24:
                    table[index] = decoded;
                    index = 26;
                    encoded = "";
                    state = 25;
                    continue;
                case 25:
                    table[index] = decoded;
                    index = 27;
                    encoded = "";
                    state = 26;
                    continue;
                case 26:
                    table[index] = decoded;
                    index = 28;
                    encoded = "";
                    state = 27;
                    continue;
                case 27:
                    table[index] = decoded;
                    index = 29;
                    encoded = "";
                    state = 28;
                    continue;
                case 28:
                    table[index] = decoded;
                    STRINGS = table;
                    break;
                default:
                    table[index] = decoded;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            break;
        }
    }

    public String iconUrl; // 消息图标
    public String title = ""; // 消息标题

    public String category; // 消息分类
    public boolean isRequired; // 是否为必须消息


    public String msgId;
    public String sender;
    public String channel; // 消息通道
    public String extra; // 消息扩展字段

    public int priority;
    public String pushUrl; // 消息推送url
    public String mediaUrl; // 富媒体url
    public String subTitle; // 通知的二级标题

    public String appKey;
    public String extraUrl;
    public String localPath;

    public int msgType;
    public int offset;
    public String body; // 消息内容
    public int count; // 消息个数

    public int endTime;
    public int interval;

    public String rawJson; // 原始的json字符串
    /**
     * -1 means no loop setting was given; parseFromJson keeps -1 when the loop object or its count
     * is absent.
     */
    public int loopCount = -1; // 消息循环次数
    public List<PushMessage> subMessages; // 子消息
    public List<String> resourceUrls = null; // 资源链接
    public ArrayList<String> localPaths = null; // 资源下载后的本地路径

    public boolean isShown = false;

    public boolean isClicked = false;
    public boolean isDismissed = false;

    /**
     * Private and changed only through setLocal, or set by parseFromJson for required, valid
     * messages; getPath returns localPath only while it is true.
     */
    private boolean local = false;

    /**
     * 1 and 3 count as popup (3 is also rich media) and 2 counts as custom; the accessors below
     * cast this by that value.
     */
    public int displayType; // 显示类型
    public String tag;
    /**
     * -1 until something assigns a position.
     */
    public int position = -1;

    public String richText;
    public boolean isValid;
    public int flags;
    public boolean hasSound = false;
    public String activityName;

    public String subtext;
    public String notes;

    public int duration;
    public boolean hasAds;
    public boolean isSilent;

    public int retries;
    public int delay;

    public boolean isFinished = false;
    public boolean isRead = false;

    /**
     * 解析消息数据
     * 
     * @param json
     * @return 是否解析成功
     */
    protected abstract boolean parseJson(Context context, JSONObject json);

    /**
     * Three outcomes: other display types return the initial "", popup and custom types return the
     * trimmed field, and a null or empty field returns null. A popup or custom displayType on a
     * subclass other than the expected one throws ClassCastException.
     */
    public final String getTitleText() {
        String tt = "";

        if (isPopup()) {

            ApkDownloadInfo o = (ApkDownloadInfo) this;
            String titleText = o.titleText;
            tt = (titleText != null && !"".equals(titleText)) ? titleText.trim() : null;

        } else if (isCustom()) {
            ActionMessage o = (ActionMessage) this;
            String txt = o.savePath;
            tt = (txt != null && !"".equals(txt)) ? txt.trim() : null;
        }

        return tt;
    }
    /**
     * The order of the checks matters: displayType 3 is caught by the popup branch first, and
     * localPath is returned only for non-popup, non-custom messages marked local. For example,
     * displayType 0 with local true returns localPath.
     */
    public final String getPath() {
        if (isPopup()) {
            return ((ApkDownloadInfo) this).filePath;
        } if (isCustom()) {
            return ((ActionMessage) this).url;
        } if (local) {
            return localPath;
        }
        return "";
    }

    /**
     * Popup messages return the ApkDownloadInfo thumbnail, and custom messages reuse the
     * ActionMessage payload field.
     */
    public final String getThumbnail() {
        if (isPopup()) {
            return ((ApkDownloadInfo) this).thumbnail;
        } else if (isCustom()) {
            return ((ActionMessage) this).payload;
        }
        return "";
    }

    public final boolean isRichMedia() {
        return displayType == 3;
    }

    public final boolean isPopup() {
        return displayType == 3 || displayType == 1;
    }

    public final boolean isCustom() {
        return displayType == 2;
    }
    public final void setLocal(boolean local) {
        this.local = local;
    }

    public final boolean isLocal() {
        return local;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }


    public abstract void initialize(Context context);

    /**
     * This message is passed as both constructor arguments.
     */
    public final InAppItem toHolder() {
        return new InAppItem(this, this);
    }

    /**
     * 从Json串解析消息
     * 
     * @param json
     *            消息json
     * @return 是否解析成功
     */
    public final boolean parseFromJson(Context context, JSONObject json) {

        // Callers must set isRequired and isValid before calling, because this method reads them
        // and never sets them from the JSON.
        Logger.info();

        // Missing keys fall back to defaults: duration 3, count 1, and empty strings for icon,
        // activity, body, title and subtitle.
        duration = json.optInt(STRINGS[7], 3);
        // Any positive integer turns the flag on; a missing key, 0 or a negative value turns it
        // off.
        isSilent = (json.optInt(STRINGS[27], 0) > 0);
        hasSound = (json.optInt(STRINGS[14], 0) > 0);
        flags = json.optInt(STRINGS[26], 0);
        count = json.optInt(STRINGS[15], 1);
        iconUrl = json.optString(STRINGS[4], ""); // 消息图标,默认为空
        activityName = json
                .optString(STRINGS[10], ""); // 匹配Activity，默认为空
        body = json.optString(STRINGS[18], ""); // 消息内容，默认为空
        category = json.optString(STRINGS[24]);
        title = json.optString(STRINGS[11], ""); // 消息标题，默认为空
        subTitle = json.optString(STRINGS[16], ""); // 二级标题，默认为空
        // The loop fields are written only when this nested object exists; otherwise they keep
        // their current values, and loopCount stays -1 on a fresh instance.
        JSONObject loop = json.optJSONObject(STRINGS[20]);
        if (loop != null) {
            Logger.success();

            this.loopCount = loop.optInt(STRINGS[9], -1);
            this.endTime = loop.optInt(STRINGS[21], -1);
            this.interval = loop.optInt(STRINGS[13], -1);
            this.extraUrl = loop.optString(STRINGS[6]);
            this.retries = loop.optInt(STRINGS[8]);
            // A missing delay becomes Integer.MIN_VALUE, so it can be told apart from an explicit
            // 0.
            this.delay = loop.optInt(STRINGS[19], Integer.MIN_VALUE);
            this.offset = loop.optInt(STRINGS[23], 0);
        }

        // With a non-empty title, each regex match of STRINGS[17] in body is replaced by
        // STRINGS[5] followed by the session id from DeviceHelper.
        if (!StringUtils.isEmpty(title)) {
            body = body
                    .replaceAll(
                            STRINGS[17],
                            new StringBuilder(STRINGS[5]).append(DeviceHelper.getSessionId(context))
                                    .toString());
        }

        JSONObject logo = json.optJSONObject(STRINGS[25]);
        if (logo != null) {
            Logger.success();
            try {
                // rawJson keeps only this nested object, not the whole message.
                this.rawJson = logo.toString();
                // A missing or malformed array throws; the catch reports code 996 and fails the
                // parse. A new list replaces any earlier resourceUrls.
                JSONArray urls = logo.getJSONArray(STRINGS[28]);
                int len = urls.length();
                this.resourceUrls = new LinkedList<String>();
                for (int i = 0; i < len; i++) {
                    resourceUrls.add(urls.getString(i));
                }
                // hasAds defaults to true, because the fallback 1 is greater than 0.
                this.hasAds = logo.optInt(STRINGS[12], 1) > 0;
            } catch (Exception e) {
                Logger.exception();
                ServiceInterface.reportError(appKey, 996, context);
                return false;
            }
        }

        // An empty activity name is allowed only for required messages, which take
        // PushConfig.defaultActivity; any other message reports 996 and fails.
        if (StringUtils.isEmpty(activityName)) {
            if (isRequired) {
                Logger.debug();
                this.activityName = PushConfig.defaultActivity;
            } else {
                Logger.debug();
                ServiceInterface.reportError(appKey, 996, context);
                return false;
            }
        }
        JSONObject data = PushDispatcher.getJsonObject(context, appKey, json, STRINGS[22]);
        // With no payload object, a required, valid message still succeeds, without going through
        // parseJson.
        if (data == null) {
            return isRequired && isValid;
        }

        if (isRequired && isValid) {
            // Marking the message local makes getPath return localPath when displayType is neither
            // popup nor custom.
            this.local = true; // 必达消息一律本地化
        }

        // Subclasses parse the payload last, after all shared fields and defaults are in place.
        return parseJson(context, data);
    }

    /**
     * 获取消息资源
     * 
     * @param msg
     *            消息
     * @return 资源准备好后的消息，失败时为null
     */
    public static PushMessage prepareResources(Context context,
            PushMessage msg) {
        List<String> resourceUrls = null;
        ArrayList<String> localLogos = null;
        boolean success = true;
        // do/while(false) runs once and lets each break skip the rest of the work and go to the
        // final success check.
        do {
            if (msg.resourceUrls != null && msg.resourceUrls.size() > 0) {
                resourceUrls = msg.resourceUrls;
                // A fresh localPaths list is attached before any download, so a failure partway
                // through leaves the paths written so far on msg.
                localLogos = msg.localPaths = new ArrayList<String>();
            } else {
                Logger.error();
                success = false;
                break;
            }
            for (String url : resourceUrls) {
                // An empty URL stops the loop with no 1020 report; only the 1014 report below is
                // sent.
                if (StringUtils.isEmpty(url)) {
                    Logger.error();
                    success = false;
                    break;
                }
                // Every resource helper here calls fetchBytes with the same arguments; a null
                // result means the download failed.
                byte[] content = HttpUtil.fetchBytes(url, 5, 5000L, 4);
                if (content != null) {
                    try {
                        String filename = url.substring(url.lastIndexOf("") + 1);
                        String baseDir = StorageUtils.getFilesSubdir(context, msg.appKey);
                        String localPath = baseDir + filename;
                        // Refuses a file name that resolves outside baseDir, such as one
                        // containing "../", before anything is written.
                        if (!isInsideDir(baseDir, localPath)) {
                            Logger.error();
                            success = false;
                            break;
                        }
                        if (FileUtils.writeBytesToFile(localPath, content,
                                context)) {
                            localLogos.add(localPath);
                            new StringBuilder(STRINGS[1]).append(localPath).toString();
                            Logger.info();
                        } else {
                            Logger.error();
                            success = false;
                            break;
                        }
                    } catch (IOException e) {
                        Logger.exception();
                        success = false;
                        break;
                    }
                } else {
                    // A failed fetch reports 1020 with device details for that URL and stops the
                    // loop, so the remaining URLs are not tried.
                    new StringBuilder(STRINGS[3]).append(url).toString();
                    Logger.warn();
                    ServiceInterface.reportError(msg.appKey, 1020,
                            DeviceHelper.buildDeviceJson(context, url),
                            context);
                    success = false;
                    break;
                }
            }
        } while (false);
        // All-or-nothing: one failure returns null after a 1014 report, and full success returns
        // the same msg object, now filled with localPaths.
        if (success) {
            Logger.success();
            return msg;
        } else {
            Logger.warn();
            ServiceInterface.reportError(msg.appKey, 1014, context);
            return null;
        }
    }

    /**
     * Returns the written file path, or "" when a precondition fails, the fetch fails, the path
     * leaves the directory or the write fails.
     */
    static String downloadResource(String url, String appKey, String fileName, Context context) {
        new StringBuilder(STRINGS[29]).append(url).toString();
        Logger.info();
        String localPath = "";
        // A URL with a bad format, a null context or an empty app key or file name returns "" with
        // no fetch and no report.
        if (PushDispatcher.isValidFormat(url)
                && context != null && !TextUtils.isEmpty(appKey)
                && !TextUtils.isEmpty(fileName)) {
            byte[] content = HttpUtil.fetchBytes(url, 5, 5000L, 4);
            if (content != null) {
                try {
                    String baseDir = StorageUtils.getFilesSubdir(context, appKey);
                    String path = baseDir + fileName;
                    // Short-circuit evaluation means the write is attempted only after the path
                    // check passes.
                    if (isInsideDir(baseDir, path)
                            && FileUtils.writeBytesToFile(path, content, context)) {
                        new StringBuilder(STRINGS[1]).append(path).toString();
                        Logger.info();
                        localPath = path;
                    } else {
                        Logger.error();
                    }
                } catch (IOException e) {
                    Logger.ioException();
                }
            } else {
                // Only a failed fetch reports 1020; path and write failures are only logged.
                ServiceInterface.reportError(appKey, 1020,
                        DeviceHelper.buildDeviceJson(context, url),
                        context);
            }
        }

        return localPath;
    }

    /**
     * Unlike prepareResources, a failed item does not stop the loop: later items are still tried,
     * and the result is false if any one failed. When the preconditions fail, nothing is fetched
     * and true is returned.
     */
    static boolean downloadAll(ArrayList<String> resources, Context context,
            String server, String appKey, boolean isCacheDirectory) {
        boolean success = true;
        new StringBuilder(STRINGS[0]).append(server).toString();
        Logger.info();
        if (PushDispatcher.isValidFormat(server)
                && context != null && resources.size() > 0
                && !TextUtils.isEmpty(appKey)) {
            for (String res : resources) {
                String rawUrl = res;
                // An entry that does not start with the STRINGS[2] prefix is treated as relative
                // and fetched from server plus entry; for r without the prefix, the request goes
                // to server + r.
                if (res != null && !res.startsWith(STRINGS[2])) {
                    res = server + res;
                }
                byte[] content = HttpUtil.fetchBytes(res, 5, 5000L, 4);
                if (content != null) {
                    try {
                        // Prefixed entries are stored under FileUtils.getFileName of the URL,
                        // while relative entries keep their whole text as the file name, so any
                        // subdirectories in it are checked by isInsideDir.
                        String fileName = rawUrl.startsWith(STRINGS[2]) ? FileUtils
                                .getFileName(rawUrl) : rawUrl;
                        String baseDir;
                        // isCacheDirectory chooses the cache subdirectory instead of the files
                        // subdirectory for this app key.
                        if (!isCacheDirectory) {
                            baseDir = StorageUtils.getFilesSubdir(context, appKey);
                        }
                        else {
                            baseDir = StorageUtils.getCacheSubdir(context, appKey);
                        }
                        String localPath = baseDir + fileName;
                        if (!isInsideDir(baseDir, localPath)
                                || !FileUtils.writeBytesToFile(localPath, content,
                                        context)) {
                            Logger.error();
                            success = false;
                            // Skips the success log and goes on to the next resource.
                            continue;
                        }
                        new StringBuilder(STRINGS[1]).append(localPath).toString();
                        Logger.info();
                    } catch (IOException e) {
                        Logger.exception();
                        success = false;
                    }
                } else {
                    ServiceInterface.reportError(appKey, 1020,
                            DeviceHelper.buildDeviceJson(context, res),
                            context);
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator stops sibling prefixes from matching: base "/a/b" gives prefix "/a/b/", so
     * "/a/bc/x" is rejected. The path equal to the base itself is rejected as well, because it
     * lacks the trailing separator. An IOException from canonicalisation goes to the caller, and
     * each caller treats it as a failure.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

}
