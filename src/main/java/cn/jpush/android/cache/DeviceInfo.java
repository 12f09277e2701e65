/*
 * Gathers device and app attributes into a map and reports them only when they differ from the
 * last snapshot. That snapshot is held in cachedInfo or, on the first call in a process, restored
 * from SharedPreferences. When a change is found, report saves the new map, enqueues a timestamped
 * JSON update through ReportCache, and then attaches the current map to any pending report from
 * ReportStore before enqueuing and clearing it. collectInfo and the restore step skip blank values
 * under the same keys, so an unchanged device gives maps that compare equal.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.jpush.android.api.ReportStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
  private static final String TAG;
  private static final String[] strings;
  /**
   * Null until the first report call; after that it holds the last map that was reported or
   * restored, shared by all callers.
   */
  private static Map<String, String> cachedInfo;

  static
  {
    // Decodes the obfuscated string constants
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    String[] decoded = new String[19];
    for (int index = 0; index < encoded.length; index++)
    {
      char[] chars = encoded[index].toCharArray();
      int length = chars.length;
      int pos = 0;
      do
      {
        char c = chars[pos];
        int key;
        switch (pos % 5)
        {
        case 0:
          key = 62;
          break;
        case 1:
          key = 98;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 85;
          break;
        default:
          key = 87;
          break;
        }
        chars[pos] = ((char)(c ^ key));
      }
      while (length > ++pos);
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
    TAG = DeviceInfo.class.getSimpleName();
    cachedInfo = null;
  }

  /**
   * Reports only when collection yields a non-empty map; the pending-report step also runs when
   * nothing changed.
   */
  public static void report(Context context)
  {
    String tag = TAG;
    Logger.debug();
    Map<String, String> current = collectInfo(context);
    if ((current != null) && (!current.isEmpty()))
    {
      // Restores the snapshot only once per process; the keys mirror collectInfo so that equals
      // works across restarts.
      if (cachedInfo == null)
      {
        // Restore the last reported values from preferences
        Map<String, String> stored = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(strings[14], Context.MODE_PRIVATE);
        String storedHardwareInfo = preferences.getString(strings[4], null);
        String storedScreenResolution = preferences.getString(strings[6], null);
        String storedMetaValue = preferences.getString(strings[13], null);
        String storedMetaExtra = preferences.getString(strings[8], null);
        String storedVersionCode = preferences.getString(strings[1], null);
        String storedVersionName = preferences.getString(strings[11], null);
        String storedSdkVersion = preferences.getString(strings[3], null);
        String storedLocale = preferences.getString(strings[0], null);
        String storedTimeZone = preferences.getString(strings[9], null);
        String storedPresetValue = preferences.getString(strings[12], null);
        String storedModel = preferences.getString(strings[10], null);
        if (!StringUtils.isEmpty(storedHardwareInfo))
          stored.put(strings[4], storedHardwareInfo);
        if (!StringUtils.isEmpty(storedScreenResolution))
          stored.put(strings[6], storedScreenResolution);
        if (!StringUtils.isEmpty(storedMetaValue))
          stored.put(strings[13], storedMetaValue);
        if (!StringUtils.isEmpty(storedMetaExtra))
          stored.put(strings[8], storedMetaExtra);
        if (!StringUtils.isEmpty(storedVersionCode))
          stored.put(strings[1], storedVersionCode);
        if (!StringUtils.isEmpty(storedVersionName))
          stored.put(strings[11], storedVersionName);
        if (!StringUtils.isEmpty(storedSdkVersion))
          stored.put(strings[3], storedSdkVersion);
        if (!StringUtils.isEmpty(storedLocale))
          stored.put(strings[0], storedLocale);
        if (!StringUtils.isEmpty(storedTimeZone))
          stored.put(strings[9], storedTimeZone);
        if (!StringUtils.isEmpty(storedPresetValue))
          stored.put(strings[12], storedPresetValue);
        if (!StringUtils.isEmpty(storedModel))
          stored.put(strings[10], storedModel);
        cachedInfo = stored;
      }
      Map<String, String> cached = cachedInfo;
      // Map.equals compares keys and values, so an added, dropped or changed attribute triggers a
      // report; an empty snapshot, as on first run, always does.
      if ((cached == null) || (cached.isEmpty()) || (!current.equals(cached)))
      {
        // The cache and preferences are updated before the JSON is built, so if building fails the
        // change is still recorded and the next call will not report it again.
        cachedInfo = current;
        saveInfo(context, current);
        try
        {
          JSONObject update = new JSONObject(current);
          // Timestamp is in whole seconds; for example, 12,345 ms becomes 12.
          update.put(strings[7], System.currentTimeMillis() / 1000L);
          update.put(strings[5], strings[2]);
          ReportCache.enqueueOne(context, update);
        }
        catch (JSONException e)
        {
          String errorTag = TAG;
          e.getMessage();
          Logger.warn();
          // Returning here also skips the pending-report step for this call.
          return;
        }
      }
      JSONObject pending = ReportStore.getInstance().loadPending(context);
      if (pending != null)
      {
        JSONObject device = new JSONObject(current);
        if ((device != null) && (device.length() > 0))
        {
          try
          {
            // A failure here is ignored, and the pending report is still enqueued without the
            // device data.
            pending.put(strings[2], device);
          }
          catch (JSONException e)
          {
          }
        }
        ReportCache.enqueueOne(context, pending);
        // Cleared only after it has been enqueued, so each pending report is handed on once.
        ReportStore.clearPending(context);
      }
    }
  }

  /**
   * Writes each entry under its own key in the same preferences file that the restore step reads;
   * keys missing from info are left as they are.
   */
  private static void saveInfo(Context context, Map<String, String> info)
  {
    if (info == null)
      return;
    Set<String> keys = info.keySet();
    if ((keys != null) && (keys.size() > 0))
    {
      SharedPreferences.Editor editor = context.getSharedPreferences(strings[14], Context.MODE_PRIVATE).edit();
      for (String key : keys)
        editor.putString(key, info.get(key));
      // commit writes synchronously on the calling thread.
      editor.commit();
    }
  }

  /**
   * Every lookup shares one try block, so an exception keeps the values read before it and leaves
   * the rest null. For example, if getPackageInfo throws, the hardware, screen and metadata values
   * survive, but version, SDK, locale, time zone and model are absent.
   */
  private static Map<String, String> collectInfo(Context context)
  {
    PackageManager packageManager = context.getPackageManager();
    String packageName = context.getPackageName();
    Map<String, String> info = new HashMap<>();
    String hardwareInfo = null;
    String screenResolution = null;
    String metaValue = null;
    String metaExtra = null;
    String versionCode = null;
    String versionName = null;
    String sdkVersion = null;
    String locale = null;
    String timeZone = null;
    String presetValue = null;
    String model = null;
    try
    {
      hardwareInfo = DeviceHelper.readHardwareInfo();
      screenResolution = DeviceHelper.getScreenResolution(context);
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      if ((applicationInfo != null) && (applicationInfo.metaData != null))
      {
        metaValue = applicationInfo.metaData.getString(strings[15]);
        metaExtra = applicationInfo.metaData.getString(strings[17]);
      }
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      versionCode = "" + packageInfo.versionCode;
      versionName = packageInfo.versionName;
      if (versionName != null)
        versionName = versionName.replaceAll(strings[18], "");
      sdkVersion = "" + Build.VERSION.SDK_INT;
      presetValue = strings[16];
      model = Build.MODEL;
      locale = context.getResources().getConfiguration().locale.toString();
      // The raw offset in milliseconds is divided by 3,600,000 with truncation toward zero and
      // ignores daylight saving: +5:30 (19,800,000 ms) gives 5, and −3:30 gives −3.
      long offsetHours = TimeZone.getDefault().getRawOffset() / 3600000L;
      // Concatenation keeps the minus sign, so negative offsets need no extra handling.
      if (offsetHours > 0L)
        timeZone = "" + offsetHours;
      else if (offsetHours < 0L)
        timeZone = "" + offsetHours;
      else
        timeZone = "" + offsetHours;
    }
    catch (Exception e)
    {
      String tag = TAG;
      e.getMessage();
      Logger.warn();
    }
    // Blank values are left out rather than stored as empty, matching the restore step.
    if (!StringUtils.isEmpty(hardwareInfo))
      info.put(strings[4], hardwareInfo);
    if (!StringUtils.isEmpty(screenResolution))
      info.put(strings[6], screenResolution);
    if (!StringUtils.isEmpty(metaValue))
      info.put(strings[13], metaValue);
    if (!StringUtils.isEmpty(metaExtra))
      info.put(strings[8], metaExtra);
    if (!StringUtils.isEmpty(versionCode))
      info.put(strings[1], versionCode);
    if (!StringUtils.isEmpty(versionName))
      info.put(strings[11], versionName);
    if (!StringUtils.isEmpty(sdkVersion))
      info.put(strings[3], sdkVersion);
    if (!StringUtils.isEmpty(locale))
      info.put(strings[0], locale);
    if (!StringUtils.isEmpty(timeZone))
      info.put(strings[9], timeZone);
    if (!StringUtils.isEmpty(presetValue))
      info.put(strings[12], presetValue);
    if (!StringUtils.isEmpty(model))
      info.put(strings[10], model);
    return info;
  }
}
