/*
 * Keeps the push service's settings in one private SharedPreferences file and copies them into the
 * static runtime state of PushService, ServiceInterface and ReportCache. saveConfig takes a
 * JSONObject, writes each recognised key it contains into the preferences, commits, and then calls
 * applySettings. applySettings reads every key back and calls the matching setter or assigns the
 * matching field. load runs the same apply step at startup. The typed get and put helpers and
 * nextSequence share the same cached preferences handle, and every key name comes from the STRINGS
 * table that the static initializer builds when the class loads.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.PushConfig;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PushSettings {
    /**
     * Shared by every method. It is set on the first getPrefs call, and after that every caller
     * reads and writes the same file, whatever Context it passes.
     */
    private static SharedPreferences prefs;

    /**
     * Opens the file on the first call only, using the name in STRINGS[0] and private mode. Later
     * calls ignore their context and return the cached instance.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(STRINGS[0], Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(Context context, String name, String defValue) {
        // This call makes sure prefs is set before the next line reads the field directly. Without
        // it, the first read would hit a null field.
        getPrefs(context);
        return prefs.getString(name, defValue);
    }

    public static void putString(Context context, String name, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(name, value);
        // commit writes synchronously. Its boolean result is dropped, so a failed write is not
        // reported to the caller.
        editor.commit();
    }

    public static int getInt(Context context, String name, int defValue) {
        getPrefs(context);
        return prefs.getInt(name, defValue);
    }

    public static long getLong(Context context, String name, long defValue) {
        getPrefs(context);
        return prefs.getLong(name, defValue);
    }

    public static void putInt(Context context, String name, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * Catches every exception from the apply step and logs a warning so startup goes on. A typical
     * case is a ClassCastException when a key was stored with a different type than the getter
     * expects. Settings read before the failing key stay applied and later ones are skipped.
     */
    public static void load(Context context) {
        try {
            getPrefs(context);
            PushSettings.applySettings();
        } catch (Exception e) {
            e.getMessage();
            Logger.warn();
        }
    }

    /**
     * Both callers set prefs before calling this. For strings, the sentinel STRINGS[15] means the
     * value is not stored. For numbers, -1 means the same. In either case the current runtime
     * value is left as it is. Flag-like strings are lowercased and compared with STRINGS[27] to
     * set true and STRINGS[33] to set false. Any other stored text changes nothing.
     */
    private static void applySettings() {
        Logger.info();
        //取得之前的设置
        String debug = prefs.getString(STRINGS[20], STRINGS[15]);
        if (!debug.equals(STRINGS[15])) {
            if (debug.toLowerCase().equals(STRINGS[27])) {
                PushService.debugMode = true;
            } else if (debug.toLowerCase().equals(STRINGS[33])) {
                PushService.debugMode = false;
            }
            // The logged text shows the raw stored value, and it is logged even when that value
            // matched neither flag string.
            new StringBuilder(STRINGS[8]).append(debug).toString();
            Logger.debug();
        }
        String msgAutoSet = prefs.getString(STRINGS[6], STRINGS[15]);
        if (!msgAutoSet.equals(STRINGS[15])) {
            if (msgAutoSet.toLowerCase().equals(STRINGS[27])) {
                PushService.msgAuto = true;
            } else if (msgAutoSet.toLowerCase().equals(STRINGS[33])) {
                PushService.msgAuto = false;
            }
        }
        String notInRestrictedTimeSet = prefs.getString(STRINGS[16], STRINGS[15]);
        if (!notInRestrictedTimeSet.equals(STRINGS[15])) {
            if (notInRestrictedTimeSet.toLowerCase().equals(STRINGS[27])) {
                PushService.setNotInRestrictedTime(true);
            } else if (notInRestrictedTimeSet.toLowerCase().equals(STRINGS[33])) {
                PushService.setNotInRestrictedTime(false);
            }
            new StringBuilder(STRINGS[24]).append(notInRestrictedTimeSet).toString();
            Logger.debug();
        }
        String threadLiveSet = prefs.getString(STRINGS[10], STRINGS[15]);
        if (!threadLiveSet.equals(STRINGS[15])) {
            if (threadLiveSet.toLowerCase().equals(STRINGS[27])) {
                PushService.threadLive = true;
            } else if (threadLiveSet.toLowerCase().equals(STRINGS[33])) {
                PushService.threadLive = false;
            }
            new StringBuilder(STRINGS[19]).append(threadLiveSet).toString();
            Logger.debug();
        }
        // Sound is stored as an int rather than a string. 1 enables it and 0 disables it. Any
        // other value except -1 leaves the flag unchanged, but the current value is still logged.
        int soundSet = prefs.getInt(STRINGS[12], -1);
        if (soundSet != -1) {
            if (soundSet == 1) {
                PushService.soundEnabled = true;
            } else if (soundSet == 0) {
                PushService.soundEnabled = false;
            }
            new StringBuilder(STRINGS[22]).append(PushService.soundEnabled).toString();
            Logger.debug();
        }
        String notificationShow = prefs.getString(STRINGS[1], STRINGS[15]);
        if (!notificationShow.equals(STRINGS[15])) {
            if (notificationShow.toLowerCase().equals(STRINGS[27])) {
                PushService.notificationShow = true;
            } else if (notificationShow.toLowerCase().equals(STRINGS[33])) {
                PushService.notificationShow = false;
            }
        }
        // This key uses an empty default and an isEmpty check instead of the STRINGS[15] sentinel.
        // A stored empty string is therefore never applied as the report host.
        String reportUrl = prefs.getString(STRINGS[18], "");
        if (!StringUtils.isEmpty(reportUrl)) {
            ReportCache.setHost(reportUrl);
        }
        String nightSet = prefs.getString(STRINGS[31], STRINGS[15]);
        if (!nightSet.equals(STRINGS[15])) {
            if (nightSet.toLowerCase().equals(STRINGS[27])) {
                PushService.setNightMode(true);
            } else if (nightSet.toLowerCase().equals(STRINGS[33])) {
                PushService.setNightMode(false);
            }
        }
        String alarmSet = prefs.getString(STRINGS[29], STRINGS[15]);
        if (!alarmSet.equals(STRINGS[15])) {
            if (alarmSet.toLowerCase().equals(STRINGS[27])) {
                PushService.setAlarmEnabled(true);
            } else if (alarmSet.toLowerCase().equals(STRINGS[33])) {
                PushService.setAlarmEnabled(false);
            }
        }
        int heartBeatFlag = prefs.getInt(STRINGS[3], -1);
        if (heartBeatFlag != -1) {
            // Every stored value except -1 is passed on as it is, including 0 and negative
            // numbers.
            PushService.setHeartbeat(heartBeatFlag);
        }
        int countFlag = prefs.getInt(STRINGS[7], -1);
        if (countFlag != -1) {
            PushService.count = countFlag;
            // The count is assigned first and then applied through applyCount. That call receives
            // PushConfig.context, not the context given to load or saveConfig.
            ServiceInterface.applyCount(PushConfig.context);
        }
        int portFlag = prefs.getInt(STRINGS[21], -1);
        if (portFlag != -1) {
            // The port is both assigned to the field and passed to setPort. The host below is
            // handled the same way.
            PushService.port = portFlag;
            PushService.setPort(portFlag);
        }
        String hostFlag = prefs.getString(STRINGS[14], STRINGS[15]);
        if (!hostFlag.equals(STRINGS[15])) {
            PushService.host = hostFlag;
            PushService.setHost(hostFlag);
        }
        String serverbackHostFlag = prefs.getString(STRINGS[28], STRINGS[15]);
        if (!serverbackHostFlag.equals(STRINGS[15])) {
            PushService.setBackupHost(serverbackHostFlag);
        }
        String serverHostFlag = prefs.getString(STRINGS[17], STRINGS[15]);
        if (!serverHostFlag.equals(STRINGS[15])) {
            PushService.setServerHost(serverHostFlag);
        }
        int retryTimes = prefs.getInt(STRINGS[32], -1);
        if (retryTimes != -1) {
            PushService.retryTimes = retryTimes;
        }
        String serverIpFlag = prefs.getString(STRINGS[13], STRINGS[15]);
        if (!serverIpFlag.equals(STRINGS[15])) {
            PushService.setServerIp(serverIpFlag);
        }
        int udpPortFlag = prefs.getInt(STRINGS[23], -1);
        if (udpPortFlag != -1) {
            PushService.setUdpPort(udpPortFlag);
        }

        String serversetFlag = prefs.getString(STRINGS[5], STRINGS[15]);
        if (!serversetFlag.equals(STRINGS[15])) {
            PushService.serverSet = serversetFlag;
        }

        String accountflagFlag = prefs.getString(STRINGS[25], STRINGS[15]);
        if (!accountflagFlag.equals(STRINGS[15])) {
            if (accountflagFlag.toLowerCase().equals(STRINGS[27])) {
                PushService.setAccountFlag(true);
            } else if (accountflagFlag.toLowerCase().equals(STRINGS[33])) {
                PushService.setAccountFlag(false);
            }
        }

        int relaunchDelayFlag = prefs.getInt(STRINGS[30], -1);
        if (relaunchDelayFlag != -1) {
            PushService.setRelaunchDelay(relaunchDelayFlag);
        }

        int serverFlag = prefs.getInt(STRINGS[4], -1);
        if (serverFlag != -1) {
            PushService.serverFlag = serverFlag;
        }

        int initcolsetFlag = prefs.getInt(STRINGS[34], -1);
        if (initcolsetFlag != -1) {
            ServiceInterface.setInitCollect(initcolsetFlag);
        }

        int colbacFlag = prefs.getInt(STRINGS[26], -1);
        if (colbacFlag != -1) {
            ServiceInterface.setCollectBackground(colbacFlag);
        }

        String getCollectUrlFlag = prefs.getString(STRINGS[9], STRINGS[15]);
        if (!getCollectUrlFlag.equals(STRINGS[15])) {
            ServiceInterface.setCollectUrl(getCollectUrlFlag);
        }

        String deviceidFlag = prefs.getString(STRINGS[2], STRINGS[15]);
        if (!deviceidFlag.equals(STRINGS[15])) {
            ServiceInterface.setDeviceId(deviceidFlag);
        }

        // Read as a long, so the -1 default is compared as a long. A value stored under this key
        // with an int put would make getLong throw, and load would catch it.
        long alarmInterval = prefs.getLong(STRINGS[11], -1);
        if (-1 != alarmInterval) {
            PushService.alarmInterval = alarmInterval;
        }

    }

    /**
     * Writes only keys that are present in config and whose value differs from the sentinel. Keys
     * the config leaves out keep their stored values, so a partial config updates just what it
     * names. optInt and optLong return -1 when a key is missing or its value cannot be read as a
     * number, and that value is then skipped.
     */
    public static void saveConfig(Context context, JSONObject config) {
        SharedPreferences.Editor e = getPrefs(context).edit();
        String debug = config.optString(STRINGS[20], STRINGS[15]);
        if (!debug.equals(STRINGS[15])) {
            e.putString(STRINGS[20], debug);
        }
        String accflagFlag = config.optString(STRINGS[25], STRINGS[15]);
        if (!accflagFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[25], accflagFlag);
        }
        int countFlag = config.optInt(STRINGS[7], -1);
        if (countFlag != -1) {
            e.putInt(STRINGS[7], countFlag);
        }
        int soundSet = config.optInt(STRINGS[12], -1);
        if (soundSet != -1) {
            e.putInt(STRINGS[12], soundSet);
        }
        int heartBeatFlag = config.optInt(STRINGS[3], -1);
        if (heartBeatFlag != -1) {
            e.putInt(STRINGS[3], heartBeatFlag);
        }
        String alarmSet = config.optString(STRINGS[29], STRINGS[15]);
        if (!alarmSet.equals(STRINGS[15])) {
            e.putString(STRINGS[29], alarmSet);
        }
        String hostFlag = config.optString(STRINGS[14], STRINGS[15]);
        if (!hostFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[14], hostFlag);
        }
        String serverbackHostFlag = config.optString(STRINGS[28], STRINGS[15]);
        if (!serverbackHostFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[28], serverbackHostFlag);
        }
        String serverIpFlag = config.optString(STRINGS[13], STRINGS[15]);
        if (!serverIpFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[13], serverIpFlag);
        }
        int portFlag = config.optInt(STRINGS[21], -1);
        if (portFlag != -1) {
            e.putInt(STRINGS[21], portFlag);
        }
        String serverHostFlag = config.optString(STRINGS[17], STRINGS[15]);
        if (!serverHostFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[17], serverHostFlag);
        }
        String msgAutoSet = config.optString(STRINGS[10], STRINGS[15]);
        if (!msgAutoSet.equals(STRINGS[15])) {
            e.putString(STRINGS[10], msgAutoSet);
        }
        String notInRestrictedTimeFlag = config.optString(STRINGS[16], STRINGS[15]);
        if (!notInRestrictedTimeFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[16], notInRestrictedTimeFlag);
        }
        String nightSet = config.optString(STRINGS[31], STRINGS[15]);
        if (!nightSet.equals(STRINGS[15])) {
            e.putString(STRINGS[31], nightSet);
        }

        String serversetFlag = config.optString(STRINGS[5], STRINGS[15]);
        if (!serversetFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[5], serversetFlag);
        }

        String notificationShow = config.optString(STRINGS[1], STRINGS[15]);
        if (!notificationShow.equals(STRINGS[15])) {
            e.putString(STRINGS[1], notificationShow);
        }
        String msgAutoSetFlag = config.optString(STRINGS[6], STRINGS[15]);
        if (!msgAutoSetFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[6], msgAutoSetFlag);
        }
        int udpPortFlag = config.optInt(STRINGS[23], -1);
        if (udpPortFlag != -1) {
            e.putInt(STRINGS[23], udpPortFlag);

        }
        int initcolsetFlag = config.optInt(STRINGS[34], -1);
        if (initcolsetFlag != -1) {
            e.putInt(STRINGS[34], initcolsetFlag);
        }
        int colbacFlag = config.optInt(STRINGS[26], -1);
        if (colbacFlag != -1) {
            e.putInt(STRINGS[26], colbacFlag);
        }
        String getCollectUrlFlag = config.optString(STRINGS[9], STRINGS[15]);
        if (!getCollectUrlFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[9], getCollectUrlFlag);
        }
        String deviceidFlag = config.optString(STRINGS[2], STRINGS[15]);
        if (!deviceidFlag.equals(STRINGS[15])) {
            e.putString(STRINGS[2], deviceidFlag);
        }
        int retryTimes = config.optInt(STRINGS[32], -1);
        if (retryTimes != -1) {
            e.putInt(STRINGS[32], retryTimes);
        }

        // These two keys are stored here but are not read back by applySettings.
        String recallPasswd = config.optString(STRINGS[37], STRINGS[15]);
        if (!recallPasswd.equals(STRINGS[15])) {
            e.putString(STRINGS[37], recallPasswd);
        }
        String actionTag = config.optString(STRINGS[45], STRINGS[15]);
        if (!actionTag.equals(STRINGS[15])) {
            e.putString(STRINGS[45], actionTag);
        }
        // This value goes through checks and is rewritten before it is stored. If any check fails,
        // nothing is written for this key and the earlier stored value remains.
        String actionRange = config.optString(STRINGS[41], STRINGS[15]);
        if (!actionRange.equals(STRINGS[15])) {
            String regex = STRINGS[35] + STRINGS[44] + STRINGS[36] + STRINGS[44] + STRINGS[42] + STRINGS[44] + STRINGS[46];
            Pattern p = Pattern.compile(regex);
            // The whole value must match the assembled pattern. Otherwise a warning is logged and
            // the key is skipped.
            if (p.matcher(actionRange).matches()) {
                String[] s = actionRange.split("");
                // s[0] is copied to the front of the rebuilt value, and s[1] holds the list of
                // ranges to expand.
                String rangeString = s[1];
                String temp = STRINGS[40] + rangeString;
                Logger.trace();
                String[] rangeStringPart = rangeString.split("");
                ArrayList<String> arrayList = new ArrayList<String>();
                boolean validFlag = true;
                // Each part is a "start<sep>end" range that is expanded into single values
                for (String range : rangeStringPart) {
                    String temp3 = STRINGS[47] + range;
                    Logger.trace();
                    // r[0] is the start and r[1] the end. A part with no end throws
                    // ArrayIndexOutOfBoundsException, and a part that is not a number throws
                    // NumberFormatException. The catch below handles both.
                    String[] r = range.split(STRINGS[43]);
                    try {
                        Integer rangeStart = Integer.parseInt(r[0]);
                        Integer rangeEnd = Integer.parseInt(r[1]);
                        if (rangeEnd >= rangeStart) {
                            // Each integer from start to end inclusive is added once, across all
                            // parts. For example, parts 3..5 and 4..6 give 3, 4, 5, 6, because 4
                            // and 5 are already in the list when the second part is expanded.
                            for (int i = rangeStart.intValue(); i <= rangeEnd.intValue(); i++) {
                                if (!arrayList.contains(String.valueOf(i))) {
                                    arrayList.add(String.valueOf(i));
                                }
                            }
                        } else {
                            // A reversed range such as 7..2 marks the whole value invalid. The
                            // loop still runs the remaining parts, but nothing is stored.
                            validFlag = false;
                            String temp2 = STRINGS[39] + actionRange;
                            Logger.warn();
                        }
                    } catch (Exception ex) {
                        validFlag = false;
                        String temp2 = STRINGS[39] + actionRange;
                        Logger.error();
                    }
                }
                // Only when every part was valid does the expanded list replace the raw value
                // under the same key.
                if (validFlag) {
                    StringBuilder buf = new StringBuilder();
                    buf.append(s[0] + "");
                    for (String value : arrayList) {
                        buf.append(value);
                        buf.append("");
                    }
                    // Drops the last character of the buffer before the value is stored.
                    buf.deleteCharAt(buf.length() - 1);
                    String actionRangeFinal = buf.toString();
                    e.putString(STRINGS[41], actionRangeFinal);

                    String temp4 = STRINGS[38] + actionRangeFinal;
                    Logger.debug();
                }

            } else {
                String temp2 = STRINGS[39] + actionRange;
                Logger.warn();
            }
        }

        long alarmInterval = config.optLong(STRINGS[11], -1);
        if (alarmInterval != -1) {
            e.putLong(STRINGS[11], alarmInterval);
        }

        // Editor changes are not visible to readers until commit. Committing first lets
        // applySettings read the merged values, both new and previously stored.
        e.commit();
        PushSettings.applySettings();
    }

    /**
     * Returns a persisted message sequence number. When none is stored, the counter starts from
     * 100, so the first call returns 101 and stores it. Each call reads, increments and commits,
     * and the new value is both stored and returned.
     */
    public static short nextSequence(Context context) {
        SharedPreferences.Editor e = getPrefs(context).edit();
        int seq = prefs.getInt(STRINGS[48], 100);
        // The modulo keeps the result inside the short range. For example, a stored 32766 gives
        // (32767 % 32767) = 0, so the counter wraps to 0 instead of becoming negative.
        short next = (short) ((seq + 1) % Short.MAX_VALUE);
        e.putInt(STRINGS[48], next);
        e.commit();
        return next;
    }

    public static void putLong(Context context, String name, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(name, value);
        editor.commit();
    }

    // Strings are kept XOR-encoded and decoded once when the class loads.
    private static final String[] STRINGS;

    static {
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Holds one decoded entry for each of the 49 encoded slots, indexed the same way.
        String[] decoded = new String[49];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int length = chars.length;
            int pos = 0;
            do {
                int key;
                // The key byte cycles through five values by character position. For example,
                // positions 0 and 5 both use 97, and position 7 uses 76 because 7 % 5 is 2.
                switch (pos % 5) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 9;
                        break;
                    default:
                        key = 99;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            } while (length > ++pos);
            // Interning makes repeated use of the same key text share one String instance.
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
        // Clears the cached handle so that the first getPrefs call opens the preferences file.
        prefs = null;
    }
}
