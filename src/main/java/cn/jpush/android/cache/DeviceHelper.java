/*
 * Static helpers that an Android push client uses to check its manifest setup, read device and
 * network facts, build the identifiers and JSON payloads it reports, and drive notifications, wake
 * locks and app launches. getDeviceUniqueId resolves the main device identifier by trying app
 * preferences, then a system-settings entry, then a file on external storage, and when none of
 * them holds an ID it generates one and writes it back to whichever stores it can reach.
 * getPersistedId follows a separate chain through getDeviceIdentifier and getFallbackId. Most
 * constant strings come from the strings table and the static lists filled at class load through
 * decodeChars, so that initialization must finish before any method runs. The shared mutable state
 * is the cached PushReceiver, the ignoredPrefixes list that isValidId consults, the public
 * idSource marker, and requiredPermissions, which checkPushSetup grows on each call that reaches
 * its permission step.
 */
package cn.jpush.android.cache;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.PushConfig;
import cn.jpush.android.action.PushMessage;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.InstrumentedListActivity;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.ConfigStore;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.service.WakeLockManager;
import cn.jpush.android.ui.PushActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. The field initializers run before the static block, in textual order,
 * so the strings table is filled by the time the block reads entries from it.
 */
public final class DeviceHelper {
    /**
     * A single receiver instance shared by registerPushReceivers and unregisterPushReceiver. It is
     * created lazily, so repeated registrations reuse the same object, and one unregisterReceiver
     * call on it removes every filter that was registered for it.
     */
    private static PushReceiver pushReceiver;
    /**
     * Lookup table of decoded constants, addressed by index throughout the class for keys,
     * actions, service names and log texts. Because it is a field initializer placed before the
     * static block, entries such as index 117, 1 and 74 already exist when the block reads them;
     * the highest index used anywhere is 117.
     */
    private static final String[] strings = new String[]{
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")),
            decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars("")), decodeChars(toDecodableChars(""))};
    /**
     * Values that disqualify an ID in isValidId when the ID equals or starts with one of them.
     * Four values are added at class load, and addIgnoredPrefix can append more at runtime. The
     * list is a plain ArrayList and nothing synchronizes access to it.
     */
    private static List<String> ignoredPrefixes;
    /**
     * Certificate subject that isSignatureMatch compares against each signing certificate of the
     * host package.
     */
    private static final X500Principal signerPrincipal;
    /**
     * External-storage file that getFallbackId reads and writes for its generated ID. The path is
     * fixed once at class load from the external storage directory, so a later change of that
     * directory is not picked up.
     */
    private static final String fallbackIdPath;
    /**
     * External-storage file that readIdFromSdcard and saveIdToSdcard use for the device ID handled
     * by getDeviceUniqueId. Like fallbackIdPath, it is resolved once at class load.
     */
    private static final String idPath;
    /**
     * Records which store supplied the last result of getDeviceUniqueId, as the ordinal of an
     * IdSource constant. It starts at 1, and every return path of that method overwrites it.
     */
    public static int idSource;
    /**
     * Permissions that checkPushSetup treats as mandatory. That method appends the
     * package-specific permission on each call that gets that far, so the list can hold that entry
     * several times.
     */
    private static final ArrayList<String> requiredPermissions;
    /**
     * Permissions whose absence only produces a warning in checkPushSetup and never changes its
     * result.
     */
    private static final ArrayList<String> optionalPermissions;
    /**
     * Further permissions that checkPushSetup checks like optionalPermissions but logs with an
     * extra suffix. The last entry is the string at index 74, which also gates both Wi-Fi MAC
     * reads.
     */
    private static final ArrayList<String> extraPermissions;

    static {
        // Runs once, on first use of the class. It relies on the strings table already being
        // filled, and it resolves the two external-storage paths at this point.
        ignoredPrefixes = new ArrayList<>();
        ignoredPrefixes.add(decodeChars(toDecodableChars("")));
        ignoredPrefixes.add(decodeChars(toDecodableChars("")));
        ignoredPrefixes.add(decodeChars(toDecodableChars("")));
        ignoredPrefixes.add(decodeChars(toDecodableChars("")));
        signerPrincipal = new X500Principal(strings[117]);
        fallbackIdPath = Environment.getExternalStorageDirectory().getPath() + decodeChars(toDecodableChars(""));
        idPath = Environment.getExternalStorageDirectory().getPath() + decodeChars(toDecodableChars(""));
        idSource = 1;
        requiredPermissions = new ArrayList<>();
        optionalPermissions = new ArrayList<>();
        requiredPermissions.add(decodeChars(toDecodableChars("")));
        requiredPermissions.add(decodeChars(toDecodableChars("")));
        requiredPermissions.add(strings[1]);
        requiredPermissions.add(decodeChars(toDecodableChars("")));
        optionalPermissions.add(decodeChars(toDecodableChars("")));
        optionalPermissions.add(decodeChars(toDecodableChars("")));
        extraPermissions = new ArrayList<>();
        extraPermissions.add(decodeChars(toDecodableChars("")));
        extraPermissions.add(decodeChars(toDecodableChars("")));
        extraPermissions.add(decodeChars(toDecodableChars("")));
        extraPermissions.add(strings[74]);
    }

    /**
     * Picks the first usable value from the Android ID, then the build serial (read only on API 9
     * and later), then the telephony device ID, and finally a random UUID. Usable means non-empty
     * and accepted by isValidId. Nothing is stored, so when the UUID branch is reached every call
     * returns a different value.
     */
    private static String generateDeviceId(Context context) {
        String deviceId;
        String androidId = getAndroidId(context);
        if (StringUtils.isEmpty(androidId) || !isValidId(androidId)) {
            deviceId = Build.VERSION.SDK_INT >= 9 ? Build.SERIAL : null;
            if (StringUtils.isEmpty(deviceId) || !isValidId(deviceId)) {
                // A single space is the default when the phone-state permission is missing.
                // isValidId rejects it because it is shorter than ten characters, which sends
                // control to the random UUID.
                deviceId = getDeviceIdOrDefault(context, " ");
                if (StringUtils.isEmpty(deviceId) || !isValidId(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                }
            }
        } else {
            deviceId = androidId;
        }
        return deviceId;
    }

    /**
     * Makes sure the system-settings key at index 26 holds a value. It keeps an existing one, or
     * otherwise substitutes the telephony device ID (the empty default without permission), then
     * writes it back. Any exception while reading or writing yields false, and getDeviceUniqueId
     * then falls back to generateDeviceId.
     */
    private static boolean saveIdToSettings(Context context) {
        try {
            String string = Settings.System.getString(context.getContentResolver(), strings[26]);
            if (TextUtils.isEmpty(string)) {
                string = getDeviceIdOrDefault(context, "");
            }
            Settings.System.putString(context.getContentResolver(), strings[26], string);
        } catch (Exception e) {
            Logger.error();
            return false;
        }
        Logger.info();
        return true;
    }

    /**
     * Asks the package manager for this activity by class name inside the host package. The lookup
     * succeeds only for a component declared in the manifest, and NameNotFoundException maps to
     * false.
     */
    private static boolean isActivityDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), className);
        try {
            packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Resolves the host's launcher activity through the action at index 15 and the category at
     * index 16, loads its class, and reports whether it extends InstrumentedActivity or
     * InstrumentedListActivity. Any exception gives false. That covers a null result from
     * resolveActivity when nothing matches, which fails at the activityInfo access, and a class
     * that cannot be loaded.
     */
    private static boolean hasInstrumentedLaunchActivity(Context context) {
        try {
            Intent intent = new Intent(strings[15]);
            intent.setPackage(context.getPackageName());
            intent.addCategory(strings[16]);
            ActivityInfo activityInfo = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
            if (activityInfo == null) {
                return false;
            }
            Class cls = Class.forName(activityInfo.name);
            if (cls == null) {
                return false;
            }
            if (InstrumentedActivity.class.isAssignableFrom(cls) || InstrumentedListActivity.class.isAssignableFrom(cls)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same manifest lookup as isActivityDeclared, here for a service component.
     */
    private static boolean isServiceDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), className);
        try {
            packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same manifest lookup for a broadcast receiver. Receivers registered at runtime with
     * registerReceiver are not found this way, so unregisterPushReceiver uses this check to tell
     * whether the cached receiver was registered dynamically.
     */
    public static boolean isReceiverDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), className);
        try {
            packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when any service in any installed package answers the action. The intent names no
     * package, so a match in another app also counts.
     */
    private static boolean hasService(Context context, String action, boolean external) {
        return !context.getPackageManager().queryIntentServices(new Intent(action), 0).isEmpty();
    }

    /**
     * Matches receivers for the action that also carry the host package name as a category, across
     * all installed packages, not only the host.
     */
    public static boolean hasBroadcastReceiver(Context context, String action, boolean external) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        return !packageManager.queryBroadcastReceivers(intent, 0).isEmpty();
    }

    /**
     * Limits the query to the host package, then looks for a receiver whose class name equals
     * className exactly. A receiver that answers the action under another name does not count.
     */
    private static boolean isReceiverRegistered(Context context, String className, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        for (ResolveInfo resolveInfo : packageManager.queryBroadcastReceivers(intent, 0)) {
            if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.name.equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that some installed package, such as the host manifest, defines the permission; it
     * does not check that the permission is granted. A null context or an empty name throws
     * IllegalArgumentException instead of returning false.
     */
    private static boolean isPermissionDefined(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(strings[6]);
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Registers the shared receiver at runtime for five filters, which checkPushSetup does only
     * when the manifest lacks PushReceiver. The first two registrations sit outside the try, so a
     * failure there reaches the caller. A failure among the last three is swallowed, and the
     * filters after the failing one stay unregistered.
     */
    private static void registerPushReceivers(Context context) {
        Logger.info();
        if (pushReceiver == null) {
            pushReceiver = new PushReceiver();
        }
        context.registerReceiver(pushReceiver, new IntentFilter(strings[80]));
        context.registerReceiver(pushReceiver, new IntentFilter(strings[79]));
        try {
            IntentFilter intentFilter = new IntentFilter(strings[76]);
            // Two of the filters carry a data scheme, so they match only intents whose data URI
            // uses that scheme.
            intentFilter.addDataScheme(strings[77]);
            IntentFilter intentFilter2 = new IntentFilter(strings[78]);
            intentFilter2.addDataScheme(strings[77]);
            IntentFilter intentFilter3 = new IntentFilter(strings[44]);
            // Priority 1000 is the top of the documented range and places this receiver early
            // among ordered-broadcast receivers. The package-name category restricts the filter to
            // intents that carry that category.
            intentFilter3.setPriority(1000);
            intentFilter3.addCategory(context.getPackageName());
            context.registerReceiver(pushReceiver, intentFilter);
            context.registerReceiver(pushReceiver, intentFilter2);
            context.registerReceiver(pushReceiver, intentFilter3);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the legacy PowerManager screen state. The service name at index 20 is the same one
     * acquireWakeLock uses.
     */
    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(strings[20])).isScreenOn();
    }

    /**
     * Starts a viewer for the file using the action at index 24 and the MIME type at index 23,
     * with a file URI from Uri.fromFile. NEW_TASK is needed because the context may not be an
     * activity. startActivity throws if no activity can handle the intent.
     */
    public static void openApkFile(Context context, String apkFilePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(strings[24]);
        intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), strings[23]);
        context.startActivity(intent);
    }

    /**
     * Walks the package signatures, parses each as an X.509 certificate using the factory type at
     * index 94, and stops at the first one whose subject equals signerPrincipal. The loop body is
     * empty because the assignment inside the condition both records the match and ends the loop.
     * Any failure, such as an unknown package or a certificate that cannot be parsed, leaves the
     * result false.
     */
    public static boolean isSignatureMatch(Context context) {
        boolean ok = false;
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory certificateFactory = CertificateFactory.getInstance(strings[94]);
            for (int i = 0; i < signatures.length
                    && !(ok = ((X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signatures[i]
                    .toByteArray()))).getSubjectX500Principal().equals(signerPrincipal)); i++) {
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return ok;
    }

    /**
     * Widens a byte without sign extension: byte -1 (0xFF) becomes 255 instead of -1.
     */
    public static int toUnsignedByte(byte value) {
        return value & 255;
    }

    /**
     * Reads the first two bytes as a big-endian unsigned 16-bit length, and returns 0 for packets
     * shorter than six bytes. For bytes 0x01 0x2C the loop computes (0<<8)+1 = 1, then (1<<8)+44 =
     * 300.
     */
    public static int readPacketLength(byte[] packet) {
        if (packet == null || packet.length < 6) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < 2; i++) {
            length = (length << 8) + (packet[i] & 255);
        }
        return length;
    }

    /**
     * Checks the host package's grant through the package manager rather than the calling process,
     * so it gives the same answer from any context of the app. A null context or an empty name
     * throws instead of returning false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(strings[6]);
        } else if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the package's launcher intent. It returns null when the package is not installed
     * (NameNotFoundException) or has no launcher entry, in which case getLaunchIntentForPackage
     * itself returns null.
     */
    private static Intent getLaunchIntent(Context context, String packageName) {
        try {
            PackageManager pkgManager = context.getPackageManager();
            if (pkgManager.getPackageInfo(packageName, 256) != null) {
                return pkgManager.getLaunchIntentForPackage(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Tests installation with getApplicationInfo; NameNotFoundException means the package is not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the target package's launcher intent, or, when it has none, an explicit intent for
     * className with the category at index 16. It returns false for an empty package name, for a
     * missing launcher with no class name, or when startActivity throws, for example because the
     * explicit class does not exist. Only a null context throws.
     */
    public static boolean launchActivity(Context context, String packageName, String className) {
        if (context == null) {
            throw new IllegalArgumentException(strings[96]);
        }
        Intent launchIntent;
        if (TextUtils.isEmpty(packageName)) {
            new StringBuilder(strings[97]).append(packageName).toString();
            Logger.warn();
            return false;
        }
        launchIntent = getLaunchIntent(context, packageName);
        try {
            if (launchIntent == null) {
                if (TextUtils.isEmpty(className)) {
                    Logger.debug();
                    return false;
                }
                launchIntent = new Intent();
                launchIntent.setClassName(packageName, className);
                launchIntent.addCategory(strings[16]);
            }
            // setFlags replaces any flags on the launcher intent with NEW_TASK alone, which
            // starting an activity from a non-activity context requires.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            return true;
        } catch (Exception e) {
            Logger.warnException();
            return false;
        }
    }

    /**
     * Requires the host package to have an activity matching the action at index 15 and the
     * category at index 16. Otherwise resolveActivity returns null and the access to activityInfo
     * throws to the caller.
     */
    public static void launchMainActivity(Context context) {
        Intent intent = new Intent(strings[15]);
        String packageName = context.getPackageName();
        intent.setPackage(packageName);
        if (!StringUtils.isEmpty(null)) {
            intent.putExtra(strings[58], (String) null);
        }
        intent.addCategory(strings[16]);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        new StringBuilder(strings[59]).append(resolveInfo.activityInfo.name).toString();
        Logger.info();
        // Setting the class name makes the intent explicit, so startActivity goes straight to the
        // resolved activity.
        intent.setClassName(packageName, resolveInfo.activityInfo.name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the unsigned value of byte 3 as the packet type. Null input or packets under six
     * bytes, the same minimum readPacketLength uses, give -1. Byte 0x81 yields 129, not -127.
     */
    public static int getPacketType(byte[] packet) {
        if (packet == null || packet.length < 6) {
            return -1;
        }
        return packet[3] & 255;
    }

    /**
     * Builds, but does not send, an intent carrying the flag under key 17 and the message under
     * key 19. Its action is at index 18 and its category is the host package name, the same action
     * and category checkPushSetup queries activities with. The putExtra call compiles only because
     * PushMessage is Serializable or Parcelable.
     */
    public static Intent buildMessageIntent(Context context, PushMessage message, boolean external) {
        Intent intent = new Intent();
        intent.putExtra(strings[17], external);
        intent.putExtra(strings[19], message);
        intent.setAction(strings[18]);
        intent.addCategory(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Releases the lock stored in WakeLockManager if it is still held. The lock object stays
     * stored there; acquireWakeLock replaces it later.
     */
    public static void releaseWakeLock() {
        PowerManager.WakeLock wakeLock = WakeLockManager.getInstance().getWakeLock();
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            Logger.debug();
        }
    }

    /**
     * Releases any previous lock first, so this method never leaves two of its locks held. It then
     * creates a new lock with the given flag value and the tag at index 95, stores it in
     * WakeLockManager, and acquires it without a timeout. The lock stays held until
     * releaseWakeLock runs.
     */
    public static void acquireWakeLock(Context context) {
        releaseWakeLock();
        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(strings[20])).newWakeLock(536870913, strings[95]);
        WakeLockManager.getInstance().setWakeLock(wakeLock);
        if (!WakeLockManager.getInstance().getWakeLock().isHeld()) {
            WakeLockManager.getInstance().getWakeLock().acquire();
        }
        Logger.debug();
    }

    /**
     * Joins width and height, width first, into one string. A null metrics object yields the
     * string at index 0.
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics == null ? strings[0] : displayMetrics.widthPixels + "" + displayMetrics.heightPixels;
    }

    /**
     * Hashes the bytes of from, encoded in the charset at index 22, with the digest named at index
     * 21, and writes each byte as lowercase hex with Integer.toHexString. For bytes below 16,
     * which toHexString renders as a single digit, hexStr is appended first. Any failure, such as
     * a null input or an unknown algorithm or charset, returns hexStr.
     */
    public static String md5Hex(String from) {
        String hexStr = "";
        try {
            byte[] bytes = MessageDigest.getInstance(strings[21]).digest(from.getBytes(strings[22]));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 255;
                if (b < 16) {
                    sb.append(hexStr);
                }
                sb.append(Integer.toHexString(b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.debug();
            return hexStr;
        }
    }

    /**
     * Uses the same hex rendering as md5Hex, but builds the input bytes by casting each char to
     * byte, which keeps only its low eight bits. For example 'é' (U+00E9) becomes 0xE9 while '€'
     * (U+20AC) becomes 0xAC, so strings that differ only in high bits hash alike.
     */
    public static String hashToHex(String str) {
        String hexStr = "";
        try {
            char[] array = str.toCharArray();
            byte[] bArray = new byte[array.length];
            for (int i = 0; i < array.length; i++) {
                bArray[i] = (byte) array[i];
            }
            byte[] digest = MessageDigest.getInstance(strings[21]).digest(bArray);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int b = digest[i] & 255;
                if (b < 16) {
                    sb.append(hexStr);
                }
                sb.append(Integer.toHexString(b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.debug();
            return hexStr;
        }
    }

    /**
     * Connected only when there is an active network and it reports isConnected; having no active
     * network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(strings[5])).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Upper-cases the active network's type name with the default locale, and returns an empty
     * string when no network is active.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo aNetwork = ((ConnectivityManager) context.getSystemService(strings[5])).getActiveNetworkInfo();
        if (aNetwork == null) {
            return "";
        }
        return aNetwork.getTypeName().toUpperCase(Locale.getDefault());
    }

    /**
     * Returns the type name joined to the subtype name when both exist, the type name alone when
     * the subtype is null, and the string at index 116 when there is no active network or the type
     * name is null.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(strings[5])).getActiveNetworkInfo();
        if (info == null) {
            return strings[116];
        }
        String typeName = info.getTypeName();
        String subTypeName = info.getSubtypeName();
        String networkType = typeName;
        if (typeName == null) {
            networkType = strings[116];
        } else if (subTypeName != null) {
            networkType = new StringBuilder(String.valueOf(typeName)).append("" + subTypeName).toString();
        }
        return networkType;
    }

    /**
     * Returns a hash of the Wi-Fi MAC joined with Build.MODEL rather than the raw MAC. It returns
     * null without the permission at index 74, when there is no MAC, or on any exception.
     * getDeviceIdentifier uses it as its third choice.
     */
    private static String getWifiMacId(Context context) {
        if (!hasPermission(context, strings[74])) {
            return null;
        }
        try {
            String macId = ((WifiManager) context.getSystemService(strings[73])).getConnectionInfo().getMacAddress();
            if (macId == null || macId.equals("")) {
                return null;
            }
            new StringBuilder(strings[72]).append(macId).toString();
            Logger.info();
            return hashToHex(new StringBuilder(String.valueOf(macId)).append(Build.MODEL).toString());
        } catch (Exception e) {
            Logger.errorException();
            return null;
        }
    }

    /**
     * Returns the raw MAC address, unlike getWifiMacId. A missing permission, an empty value or an
     * exception all yield the caller's default.
     */
    public static String getMacAddressOrDefault(Context context, String defaultMacAddress) {
        if (!hasPermission(context, strings[74])) {
            return defaultMacAddress;
        }
        String macAddress;
        try {
            macAddress = ((WifiManager) context.getSystemService(strings[73])).getConnectionInfo().getMacAddress();
            if (StringUtils.isEmpty(macAddress)) {
                macAddress = defaultMacAddress;
            }
            return macAddress;
        } catch (Exception e) {
            Logger.errorException();
            return defaultMacAddress;
        }
    }

    /**
     * Reads the sticky battery intent by registering a null receiver, which returns the current
     * value without registering anything. It returns the level extra only when the status extra is
     * 2 or 5, and -1 otherwise.
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(strings[67]));
        int status = batteryIntent.getIntExtra(strings[68], -1);
        if (status == 2 || status == 5) {
            return batteryIntent.getIntExtra(strings[66], -1);
        }
        return -1;
    }

    /**
     * Returns the telephony device ID when the permission at index 65 is granted, and the caller's
     * default otherwise. With the permission the platform call can still return null, and the
     * default is not substituted in that case.
     */
    public static String getDeviceIdOrDefault(Context context, String defaultDeviceId) {
        String deviceId = defaultDeviceId;
        if (hasPermission(context, strings[65])) {
            deviceId = ((TelephonyManager) context.getSystemService(strings[64])).getDeviceId();
        }
        return deviceId;
    }

    /**
     * Reads the secure-settings value at index 51 unfiltered. getDeviceIdentifier and
     * generateDeviceId pass it through isValidId; getDeviceUniqueId uses it raw as hash input.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), strings[51]);
    }

    /**
     * Broadcasts the message fields with the message's channel as category. The receiver
     * permission is built from the channel with the format at index 105, so only receivers holding
     * that permission get the broadcast. The subtext extra is added only for local messages. After
     * sending, it reports action code 1018 for the app key. Any exception, such as a null message,
     * is logged and swallowed, and then no report is made.
     */
    public static void sendMessageBroadcast(Context context, PushMessage message) {
        try {
            Intent intent = new Intent(strings[102]);
            intent.putExtra(strings[109], message.msgId);
            intent.putExtra(strings[104], message.mediaUrl);
            intent.putExtra(strings[110], message.extra);
            intent.putExtra(strings[106], message.pushUrl);
            intent.putExtra(strings[58], message.subTitle);
            intent.putExtra(strings[103], message.appKey);
            if (message.isLocal()) {
                intent.putExtra(strings[107], message.subtext);
            }
            intent.addCategory(message.channel);
            context.sendBroadcast(intent, String.format(strings[105], new Object[]{message.channel}));
            new StringBuilder(strings[108]).append(String.format(strings[105], new Object[]{message.channel})).toString();
            Logger.info();
            ServiceInterface.reportMessageAction(message.appKey, 1018, context);
        } catch (Exception e) {
            e.getMessage();
            Logger.error();
        }
    }

    /**
     * Posts a notification whose tap sends a broadcast to PushReceiver with the action at index
     * 11, a true flag under key 13, the content and msgId. Flags 34 combine FLAG_ONGOING_EVENT (2)
     * and FLAG_NO_CLEAR (32), so the user cannot swipe it away. The notification ID is
     * title.hashCode(), so a second call with the same title replaces the first, and title must
     * not be null.
     */
    public static void showNotification(Context context, String title, String content, int msgId) {
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction(strings[11]);
        intent.putExtra(strings[13], true);
        intent.putExtra(strings[12], content);
        intent.putExtra(strings[10], msgId);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent for
        // this component and action and overwrite its extras. An older notification's tap
        // therefore delivers the newest content and msgId.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(strings[14]);
        int appIcon = -1;
        try {
            appIcon = context.getPackageManager().getPackageInfo(context.getPackageName(), 256).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (appIcon < 0) {
            // Falls back to a platform icon only when the lookup failed and left -1; a successful
            // lookup is kept as it is.
            appIcon = android.R.drawable.ic_menu_share;
        }
        Notification n = new Notification(appIcon, title, System.currentTimeMillis());
        n.flags = 34;
        // The title and text shown come from indexes 9 and 8, not from the arguments. The content
        // argument travels only inside the tap intent.
        n.setLatestEventInfo(context, strings[9], strings[8], pIntent);
        notificationManager.notify(title.hashCode(), n);
    }

    /**
     * Uses the same mechanics as showNotification but posts only when isSignatureMatch holds. The
     * intent carries targetPushService under key 71 instead of content and msgId. Because it uses
     * the same component, action and request code, it shares one PendingIntent with
     * showNotification, and whichever call came last sets the extras for both notifications.
     */
    public static void showSignedNotification(Context context, String title, String targetPushService) {
        if (isSignatureMatch(context)) {
            Logger.debug();
            Intent intent = new Intent(context, PushReceiver.class);
            intent.setAction(strings[11]);
            intent.putExtra(strings[13], true);
            intent.putExtra(strings[71], targetPushService);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager nm = (NotificationManager) context.getSystemService(strings[14]);
            int smallIcon = -1;
            try {
                smallIcon = context.getPackageManager().getPackageInfo(context.getPackageName(), 256).applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (smallIcon < 0) {
                smallIcon = android.R.drawable.ic_menu_share;
            }
            Notification notif = new Notification(smallIcon, title, System.currentTimeMillis());
            notif.flags = 34;
            notif.setLatestEventInfo(context, strings[69], strings[70], pendingIntent);
            nm.notify(title.hashCode(), notif);
        }
    }

    /**
     * Compares the storage state with the string at index 111. Any other state is logged and
     * returns false.
     */
    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(strings[111])) {
            return true;
        }
        Logger.debug();
        return false;
    }

    /**
     * Reads the device ID from system settings under key 2, but only when the permission at index
     * 3 is granted. Without it, or on an exception, the default is returned.
     */
    private static String readIdFromSettings(Context context, String defaultDeviceId) {
        if (hasPermission(context, strings[3])) {
            try {
                return Settings.System.getString(context.getContentResolver(), strings[2]);
            } catch (Exception e) {
                Logger.error();
            }
        }
        return defaultDeviceId;
    }

    /**
     * Decides from two stored preferences whether the current day and hour fall in a configured
     * silent window. With no value under key 55 it returns false. With key 55 set but key 57 empty
     * it returns true. Otherwise key 57 is split into a string of day digits and an hour range,
     * and the method returns true when today matches a listed day and the hour lies inside the
     * range.
     */
    public static boolean isInSilentDay(Context context) {
        try {
            if (PushSettings.getPrefString(context, strings[55], "").equals("")) {
                Logger.info();
                return false;
            }
            String prefsStr = PushSettings.getPrefString(context, strings[57], "");
            if (StringUtils.isEmpty(prefsStr)) {
                Logger.info();
                return true;
            }
            new StringBuilder(strings[54]).append(prefsStr).toString();
            Logger.info();
            String[] arr = prefsStr.split("");
            String days = arr[0];
            String time = arr[1];
            char[] daysArr = days.toCharArray();
            String[] timeArr = time.split(strings[56]);
            Calendar calendar = Calendar.getInstance();
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            for (char dayIndex : daysArr) {
                // Calendar numbers Sunday as 1, so a day digit d matches Calendar day d+1: digit 0
                // means Sunday and digit 1 matches Monday (2).
                if (weekDay == Integer.valueOf(String.valueOf(dayIndex)).intValue() + 1) {
                    int startHour = Integer.valueOf(timeArr[0]);
                    int endHour = Integer.valueOf(timeArr[1]);
                    // Both bounds are inclusive and compared on the hour alone, so start 9 and end
                    // 18 covers 9:00 to 18:59. A start hour after the end hour never matches,
                    // because this check does not wrap past midnight.
                    if (hour >= startHour && hour <= endHour) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            // Malformed settings, such as a missing part or a non-digit, make the method report a
            // silent day instead of throwing.
            return true;
        }
    }

    /**
     * Writes the ID to system settings under key 2 when the permission at index 3 is held. It
     * returns the ID only when putString reports success; null means the ID was not stored.
     */
    private static String writeIdToSettings(Context context, String deviceId) {
        if (hasPermission(context, strings[3])) {
            try {
                if (Settings.System.putString(context.getContentResolver(), strings[2], deviceId)) {
                    return deviceId;
                }
            } catch (Exception e) {
                Logger.error();
            }
        }
        return null;
    }

    /**
     * Rejects null or empty IDs, IDs shorter than ten characters, and IDs that equal or start with
     * any entry of ignoredPrefixes. A nine-character value fails on length alone, before the
     * prefix loop runs.
     */
    private static boolean isValidId(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        if (id.length() < 10) {
            return false;
        }
        for (int i = 0; i < ignoredPrefixes.size(); i++) {
            if (id.equals(ignoredPrefixes.get(i)) || id.startsWith(ignoredPrefixes.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps the installed-app array with the package key and a timestamp in whole seconds, so
     * 12345 ms becomes 12. It returns null for a null or empty array, or when a put fails.
     */
    public static JSONObject buildPackageReport(String packageKey, JSONArray installedAppsJson) {
        JSONObject jsonObject;
        if (installedAppsJson == null || installedAppsJson.length() == 0) {
            return null;
        }
        try {
            jsonObject = new JSONObject();
            jsonObject.put(strings[114], installedAppsJson);
            jsonObject.put(strings[10], packageKey);
            jsonObject.put(strings[115], System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            e.getMessage();
            Logger.error();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Lists every installed package visible to the caller with its label, package name, version
     * name and version code, then serializes them. The try wraps the whole loop, so a JSON failure
     * on one item stops it and returns the items added so far.
     */
    public static JSONArray getInstalledAppsJson(Context context) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageList.size(); i++) {
            PackageInfo packageInfo = packageList.get(i);
            AppInfo appInfo = new AppInfo();
            appInfo.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            appInfo.packageName = packageInfo.packageName;
            appInfo.versionName = packageInfo.versionName;
            appInfo.versionCode = packageInfo.versionCode;
            apps.add(appInfo);
        }
        JSONArray appArray = new JSONArray();
        try {
            for (AppInfo app : apps) {
                JSONObject item = new JSONObject();
                item.put(strings[48], app.appName);
                item.put(strings[47], app.packageName);
                item.put(strings[50], app.versionName);
                item.put(strings[49], app.versionCode);
                appArray.put(item);
            }
        } catch (JSONException e) {
        }
        return appArray;
    }

    /**
     * Collects the OS release joined with the SDK level, the model, the app name from ConfigStore,
     * the device, the channel (a single space when unset), the network type and packageId into a
     * JSON string. JSON errors are swallowed, so the result holds whatever was put before a
     * failure.
     */
    public static String buildDeviceJson(Context context, String packageId) {
        String version = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String appName = ConfigStore.getString(context, strings[85], strings[84]);
        String device = Build.DEVICE;
        String channel = StringUtils.isEmpty(PushConfig.channel) ? " " : PushConfig.channel;
        String networkType = getNetworkType(context);
        JSONObject json = new JSONObject();
        try {
            json.put(strings[83], version);
            json.put(strings[88], model);
            json.put(strings[84], appName);
            json.put(strings[82], device);
            json.put(strings[86], channel);
            json.put(strings[87], networkType);
            json.put(strings[81], packageId);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * Builds a record whose fields are separated by the string at index 99, in this fixed order:
     * OS version, model, app name, device, channel, userAgent, a 0 or 1 install-location flag, and
     * screen resolution last with no trailing separator.
     */
    public static String buildDeviceInfo(Context context, String userAgent) {
        String realDeviceInfo = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String appName = ConfigStore.getString(context, strings[85], strings[84]);
        String machineModel = Build.DEVICE;
        String channel = StringUtils.isEmpty(PushConfig.channel) ? " " : PushConfig.channel;
        StringBuilder deviceInfoBuffer = new StringBuilder();
        deviceInfoBuffer.append(realDeviceInfo).append(strings[99]);
        deviceInfoBuffer.append(model).append(strings[99]);
        deviceInfoBuffer.append(appName).append(strings[99]);
        deviceInfoBuffer.append(machineModel).append(strings[99]);
        deviceInfoBuffer.append(channel).append(strings[99]);
        deviceInfoBuffer.append(userAgent).append(strings[99]);
        String sourceDir = context.getApplicationInfo().sourceDir;
        // 1 when the install path starts with the first known prefix, else 0
        boolean sourceDirFlag;
        if (StringUtils.isEmpty(sourceDir)) {
            Logger.error();
            sourceDirFlag = false;
        } else {
            new StringBuilder(strings[98]).append(sourceDir).toString();
            Logger.debug();
            // An empty sourceDir is logged as an error and an unmatched path as info, but the
            // prefix at index 100, an unknown path and an empty path all end as 0.
            if (sourceDir.startsWith(strings[101])) {
                sourceDirFlag = true;
            } else if (sourceDir.startsWith(strings[100])) {
                sourceDirFlag = false;
            } else {
                Logger.info();
                sourceDirFlag = false;
            }
        }
        deviceInfoBuffer.append(sourceDirFlag ? 1 : 0).append(strings[99]);
        deviceInfoBuffer.append(getScreenResolution(context));
        realDeviceInfo = deviceInfoBuffer.toString();
        return realDeviceInfo;
    }

    /**
     * Reads the file at index 52 line by line. For each line containing the marker at index 53, it
     * appends the trimmed text after the position indexOf finds. Values from several matching
     * lines are joined with no separator. A missing file or an I/O error returns whatever was
     * collected so far, possibly an empty string.
     */
    public static String readHardwareInfo() {
        StringBuffer hardwareBuffer = new StringBuffer();
        String cpuInfo = strings[52];
        if (new File(cpuInfo).exists()) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(cpuInfo)));
                while (true) {
                    String str = bufferedReader.readLine();
                    if (str == null) {
                        break;
                    } else if (str.contains(strings[53])) {
                        int position = str.indexOf("");
                        // The bounds test skips lines where indexOf found nothing or found the
                        // last character, so substring never starts past the end of the line.
                        if (position >= 0 && position < str.length() - 1) {
                            hardwareBuffer.append(str.substring(position + 1).trim());
                        }
                    }
                }
                bufferedReader.close();
            } catch (IOException e) {
            }
        }
        return hardwareBuffer.toString();
    }

    /**
     * Returns the next sequence value from PushSettings, narrowed to a short.
     */
    public static short getPushFlag(Context context) {
        return PushSettings.nextSequence(context);
    }

    /**
     * Appends to the shared list that isValidId checks, so an ID accepted before can be rejected
     * afterwards. Nothing removes entries or skips duplicates.
     */
    public static void addIgnoredPrefix(String str) {
        ignoredPrefixes.add(str);
    }

    /**
     * Parses a JSON time window from the preference at index 91 and reports whether the current
     * local time lies inside it, with both ends inclusive. It returns false for missing text, for
     * any absent or negative field (optInt defaults to -1), for minutes over 59 or hours over 23,
     * and for JSON that cannot be parsed.
     */
    public static boolean isInSilentPeriod(Context context) {
        int startHour;
        int startMinute;
        int endHour;
        int endMinute;
        String silentPeriod = PushSettings.getPrefString(context, strings[91], "");
        if (TextUtils.isEmpty(silentPeriod)) {
            return false;
        }
        try {
            JSONObject silentPeriodObj = new JSONObject(silentPeriod);
            startHour = silentPeriodObj.optInt(strings[93], -1);
            startMinute = silentPeriodObj.optInt(strings[89], -1);
            endHour = silentPeriodObj.optInt(strings[92], -1);
            endMinute = silentPeriodObj.optInt(strings[90], -1);
            if (startHour < 0 || startMinute < 0) {
                return false;
            }
            if (endHour < 0 || endMinute < 0) {
                return false;
            }
            if (startMinute > 59 || endMinute > 59) {
                return false;
            }
            if (endHour > 23 || startHour > 23) {
                return false;
            }
            Calendar curCalendar = Calendar.getInstance();
            int hourOfDay = curCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = curCalendar.get(Calendar.MINUTE);
            // Same-day window, for example 09:30 to 17:15: 12:00 passes the strict hour test,
            // 09:40 passes the start-minute test and 17:15 the end-minute test, while 09:10 and
            // 17:20 fall outside.
            if (startHour < endHour) {
                if (hourOfDay > startHour && hourOfDay < endHour) {
                    return true;
                }
                if (hourOfDay != startHour || minute < startMinute) {
                    if (hourOfDay != endHour || minute > endMinute) {
                        return false;
                    }
                    return true;
                }
                return true;
            } else if (startHour == endHour) {
                if (hourOfDay != startHour || minute < startMinute || minute > endMinute) {
                    return false;
                }
                return true;
            } else if (startHour <= endHour) {
                return false;
            } else {
                if (hourOfDay > startHour && hourOfDay <= 23) {
                    return true;
                }
                if (hourOfDay >= 0 && hourOfDay < endHour) {
                    return true;
                }
                if (hourOfDay == startHour && minute >= startMinute) {
                    return true;
                }
                if (hourOfDay != endHour || minute > endMinute) {
                    return false;
                }
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Scales dp by the display density and truncates toward zero: 10 dp at density 1.5 gives 15,
     * and 3 dp gives 4, not 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Unregisters only a receiver that this class created and that the manifest does not declare,
     * which matches the case where checkPushSetup registered it at runtime. Errors, such as a
     * receiver never registered with this context, are logged and swallowed, and the cached
     * instance is kept for reuse.
     */
    public static void unregisterPushReceiver(Context context) {
        if (pushReceiver != null && !isReceiverDeclared(context, PushReceiver.class.getCanonicalName())) {
            try {
                context.unregisterReceiver(pushReceiver);
            } catch (Exception e) {
                e.getMessage();
                Logger.error();
            }
        }
    }

    public static long getSessionId(Context context) {
        return PushService.getSessionId(context);
    }

    public static String getSessionSecret(Context context) {
        return PushService.getSessionSecret(context);
    }

    /**
     * Validates the host manifest and configuration in a fixed order and logs each problem under
     * the tag at index 35. A failure in the first three service checks ends the checks at once.
     * After that, a labeled block lets each receiver, permission or signature failure break out,
     * while the app-key and launcher checks below always run. The result is true only when every
     * blocking check passed and an app key is set.
     */
    public static boolean checkPushSetup(Context context) {
        boolean ready;
        Logger.debug(strings[35], strings[41]);
        if (!isServiceDeclared(context, PushService.class.getCanonicalName())) {
            Logger.error(strings[35], strings[37] + PushService.class.getCanonicalName());
            ready = false;
        } else if (!hasService(context, strings[45], false)) {
            Logger.error(strings[35], strings[33]);
            ready = false;
        } else if (!hasService(context, strings[31], false)) {
            Logger.error(strings[35], strings[28]);
            ready = false;
        } else {
            isServiceDeclared(context, DownloadService.class.getCanonicalName());
            ready = true;
            checks: {
                // A PushReceiver missing from the manifest is not fatal: it is registered at
                // runtime instead and ready stays true, but the remaining receiver, permission and
                // signature checks are skipped.
                if (!isReceiverDeclared(context, PushReceiver.class.getCanonicalName())) {
                    Logger.error(strings[35], strings[32] + PushReceiver.class.getCanonicalName());
                    registerPushReceivers(context);
                    break checks;
                }
                // A manifest receiver that also answers the action at index 29 produces only a
                // warning.
                if (isReceiverRegistered(context, PushReceiver.class.getCanonicalName(), strings[29])) {
                    Logger.warn(strings[35], strings[43]);
                }
                if (!hasBroadcastReceiver(context, strings[44], true)) {
                    Logger.error(strings[35], strings[39]);
                    ready = false;
                    break checks;
                }
                if (!isReceiverDeclared(context, AlarmReceiver.class.getCanonicalName())) {
                    Logger.error(strings[35], strings[32] + AlarmReceiver.class.getCanonicalName());
                    ready = false;
                    break checks;
                }
                isActivityDeclared(context, PushActivity.class.getCanonicalName());
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent(strings[18]);
                intent.addCategory(context.getPackageName());
                packageManager.queryIntentActivities(intent, 0).isEmpty();
                // The package-specific permission is the package name plus the suffix at index 38.
                // It must be defined by some package, and it is then added to requiredPermissions
                // so the grant loop checks it too.
                String str = context.getPackageName() + strings[38];
                if (!isPermissionDefined(context, str)) {
                    Logger.error(strings[35], strings[34] + str);
                    ready = false;
                    break checks;
                }
                requiredPermissions.add(str);
                // Grants are checked against the application context. The first missing permission
                // stops every later check, including the optional and extra warnings.
                for (String permission : requiredPermissions) {
                    if (!hasPermission(context.getApplicationContext(), permission)) {
                        Logger.error(strings[35], strings[42] + permission);
                        ready = false;
                        break checks;
                    }
                }
                // Only when the signing certificate matches signerPrincipal is the permission at
                // index 3 also required; it is the same permission that gates system-settings
                // reads and writes of the device ID.
                if (isSignatureMatch(context) && !hasPermission(context.getApplicationContext(), strings[3])) {
                    Logger.error(strings[35], strings[27]);
                    ready = false;
                    break checks;
                }
                // Missing optional and extra permissions are logged as warnings and never change
                // ready.
                for (String permission : optionalPermissions) {
                    if (!hasPermission(context.getApplicationContext(), permission)) {
                        Logger.warn(strings[35], strings[30] + permission);
                    }
                }
                for (String permission : extraPermissions) {
                    if (!hasPermission(context.getApplicationContext(), permission)) {
                        Logger.warn(strings[35], strings[30] + permission + strings[46]);
                    }
                }
            }
        }
        boolean appKeyOk;
        // The app key is taken only from PushConfig here, without getAppKey's manifest fallback,
        // so a key set only in meta-data leaves appKeyOk false.
        if (!StringUtils.isEmpty(PushConfig.appKey)) {
            appKeyOk = true;
        } else {
            Logger.warn(strings[35], strings[36]);
            appKeyOk = false;
        }
        // The launcher activity's instrumentation is checked unless
        // PushConfig.skipInstrumentationCheck is set, and a failure only logs a warning.
        if (!PushConfig.skipInstrumentationCheck && !hasInstrumentedLaunchActivity(context)) {
            Logger.warn(strings[35], strings[40]);
        }
        return appKeyOk && ready;
    }

    /**
     * A non-empty PushConfig.appKey wins. Otherwise the manifest meta-data entry under key 25 is
     * read, which gives null when it is absent or not stored as a string.
     */
    public static String getAppKey(Context context) {
        String appKey = PushConfig.appKey;
        if (StringUtils.isEmpty(appKey)) {
            PackageManager pkgManager = context.getPackageManager();
            try {
                ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    appKey = appInfo.metaData.getString(strings[25]);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return appKey;
    }

    /**
     * Chooses, in order: a valid telephony ID; a valid Android ID that does not equal the string
     * at index 7 ignoring case under the default locale; a valid hashed Wi-Fi MAC; and finally
     * getFallbackId, with a single space if that returns null. Any exception skips straight to
     * getFallbackId.
     */
    private static String getDeviceIdentifier(Context context) {
        try {
            String deviceId = getDeviceIdOrDefault(context, "");
            if (isValidId(deviceId)) {
                return deviceId;
            }
            String androidId = getAndroidId(context);
            if (StringUtils.isEmpty(androidId) || !isValidId(androidId) || strings[7].equals(androidId.toLowerCase(Locale.getDefault()))) {
                String wifiMacId = getWifiMacId(context);
                if (StringUtils.isEmpty(wifiMacId) || !isValidId(wifiMacId)) {
                    String fallbackId = getFallbackId(context);
                    if (fallbackId == null) {
                        fallbackId = " ";
                    }
                    return fallbackId;
                }
                return wifiMacId;
            }
            return androidId;
        } catch (Exception e) {
            Logger.errorException();
            return getFallbackId(context);
        }
    }

    /**
     * Returns a UUID stored in the private preference file at index 60 under key 61 if one is
     * there. Without mounted external storage it creates, commits and returns a random UUID in
     * that file. With storage mounted it uses, in order, the PushSettings value under key 62, the
     * first line of the file at fallbackIdPath (copied into PushSettings), or a newly generated ID
     * saved to both. The mounted branch never writes to the file at index 60, so the first lookup
     * finds only IDs saved while storage was unmounted.
     */
    private static String getFallbackId(Context context) {
        Logger.debug();
        String uuid = context.getSharedPreferences(strings[60], Context.MODE_PRIVATE).getString(strings[61], null);
        if (!StringUtils.isEmpty(uuid)) {
            return uuid;
        }
        if (!isExternalStorageMounted()) {
            SharedPreferences prefs = context.getSharedPreferences(strings[60], Context.MODE_PRIVATE);
            String sharedPrefId = prefs.getString(strings[61], null);
            if (sharedPrefId == null) {
                sharedPrefId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(strings[61], sharedPrefId);
                editor.commit();
            }
            return sharedPrefId;
        }
        String udid = PushSettings.getPrefString(context, strings[62], null);
        if (udid != null) {
            return udid;
        }
        File idFile = new File(fallbackIdPath);
        if (idFile.exists()) {
            try {
                // Only FileNotFoundException is handled here. An empty file falls through to
                // generating a new ID, which then overwrites the file.
                ArrayList<String> lines = FileUtils.readLines(new FileInputStream(idFile));
                if (lines.size() > 0) {
                    String storedId = lines.get(0);
                    PushSettings.putPrefString(context, strings[62], storedId);
                    new StringBuilder(strings[63]).append(storedId).toString();
                    Logger.info();
                    return storedId;
                }
            } catch (FileNotFoundException e) {
            }
        }
        // The name-based UUID is derived from the millisecond clock, so the same millisecond
        // always yields the same ID; StringUtils.md5Hex then hashes its text.
        String generatedId = StringUtils.md5Hex(UUID.nameUUIDFromBytes(("" + System.currentTimeMillis()).getBytes()).toString());
        PushSettings.putPrefString(context, strings[62], generatedId);
        FileOutputStream fileOutputStream = null;
        try {
            // If the file cannot be created, the ID is still returned, because it is already kept
            // in PushSettings and later calls find it there before touching the file.
            idFile.createNewFile();
        } catch (IOException e) {
            Logger.errorException();
            return generatedId;
        }
        try {
            fileOutputStream = new FileOutputStream(idFile);
            fileOutputStream.write(generatedId.getBytes());
            fileOutputStream.flush();
            Logger.info();
        } catch (IOException e) {
            Logger.errorException();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return generatedId;
    }

    /**
     * Replaces the file at idPath with deviceId, written without a newline. It returns deviceId on
     * success, and null when storage is unmounted, the permission at index 1 is missing, deletion
     * throws SecurityException, or creation or writing fails.
     */
    private static String saveIdToSdcard(Context context, String deviceId) {
        if (!isExternalStorageMounted() || !hasPermission(context, strings[1])) {
            return null;
        }
        File idFile = new File(idPath);
        if (idFile.exists()) {
            try {
                // Deleting first means createNewFile below starts a fresh file rather than
                // appending to the old one.
                idFile.delete();
            } catch (SecurityException e) {
                return null;
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            idFile.createNewFile();
        } catch (IOException e) {
            Logger.errorException();
            return null;
        }
        try {
            fileOutputStream = new FileOutputStream(idFile);
            fileOutputStream.write(deviceId.getBytes());
            fileOutputStream.flush();
            Logger.info();
        } catch (IOException e) {
            Logger.errorException();
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return deviceId;
    }

    /**
     * Returns the first line of the file at idPath. It returns null when storage is unavailable,
     * the permission at index 1 is missing, or the file is absent, empty or cannot be opened.
     */
    private static String readIdFromSdcard(Context context) {
        if (!isExternalStorageMounted() || !hasPermission(context, strings[1])) {
            Logger.error();
            return null;
        }
        File idFile = new File(idPath);
        if (idFile.exists()) {
            try {
                ArrayList<String> lines = FileUtils.readLines(new FileInputStream(idFile));
                if (lines.size() > 0) {
                    String deviceUid = lines.get(0);
                    new StringBuilder(strings[113]).append(deviceUid).toString();
                    Logger.info();
                    return deviceUid;
                }
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Stores a non-empty ID in the three places getDeviceUniqueId reads: system settings, the
     * external file and preferences. Failures in the individual stores are ignored, and an empty
     * ID is ignored entirely.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        if (!StringUtils.isEmpty(deviceId)) {
            writeIdToSettings(context, deviceId);
            saveIdToSdcard(context, deviceId);
            PushSettings.putPrefString(context, strings[2], deviceId);
        }
    }

    /**
     * Returns the first non-empty ID from preferences under key 2, then system settings, then the
     * external file. An ID found in a later store is copied into the others, so the next call is
     * answered from preferences. idSource records which step answered.
     */
    public static String getDeviceUniqueId(Context context) {
        String savedId = PushSettings.getPrefString(context, strings[2], null);
        if (!StringUtils.isEmpty(savedId)) {
            idSource = IdSource.PREFERENCES.ordinal();
            return savedId;
        }
        // savedId is null or empty at this point, so that is what readIdFromSettings returns
        // without the permission.
        String settingsId = readIdFromSettings(context, savedId);
        if (!StringUtils.isEmpty(settingsId)) {
            idSource = IdSource.SETTINGS.ordinal();
            saveIdToSdcard(context, settingsId);
            PushSettings.putPrefString(context, strings[2], settingsId);
            return settingsId;
        }
        String sdcardId = readIdFromSdcard(context);
        if (!StringUtils.isEmpty(sdcardId)) {
            idSource = IdSource.SDCARD.ordinal();
            writeIdToSettings(context, sdcardId);
            PushSettings.putPrefString(context, strings[2], sdcardId);
            return sdcardId;
        }
        boolean canWriteSettings = hasPermission(context, strings[3]);
        boolean canWriteSdcard = hasPermission(context, strings[1]) && isExternalStorageMounted();
        // If neither store can be written, or only settings can and saveIdToSettings fails, the
        // method returns an unstored ID from generateDeviceId, which differs between calls when it
        // reaches its UUID case.
        if ((!canWriteSettings && !canWriteSdcard)
                || (!canWriteSdcard && canWriteSettings && !saveIdToSettings(context))) {
            idSource = IdSource.FALLBACK.ordinal();
            return generateDeviceId(context);
        }
        // sdcardId is null or empty at this point, so that is the default without the phone-state
        // permission; a null part is concatenated below as the text null.
        String imei = getDeviceIdOrDefault(context, sdcardId);
        String androidId = getAndroidId(context);
        String macAddress = getMacAddressOrDefault(context, "");
        String randomId = UUID.randomUUID().toString();
        // Hashes the telephony ID, Android ID, MAC and a fresh UUID together, so this branch
        // produces a new value every time it runs. The UUID alone is used if hashing fails.
        String deviceId = hashToHex(imei + androidId + macAddress + randomId);
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = randomId;
        }
        String settingsResult = writeIdToSettings(context, deviceId);
        // The new ID counts as generated when at least one of the two durable stores accepted it.
        // Only when both fail does the method fall back to generateDeviceId.
        if (StringUtils.isEmpty(saveIdToSdcard(context, deviceId)) && StringUtils.isEmpty(settingsResult)) {
            idSource = IdSource.FALLBACK.ordinal();
            Logger.debug();
            return generateDeviceId(context);
        }
        new StringBuilder(strings[4]).append(deviceId).toString();
        Logger.debug();
        PushSettings.putPrefString(context, strings[2], deviceId);
        idSource = IdSource.GENERATED.ordinal();
        return deviceId;
    }

    /**
     * The value is cached under key 75. A missing or invalid cached value is replaced by
     * getDeviceIdentifier and written back. A returned single space is stored too, but it fails
     * isValidId, so the chain runs again on the next call.
     */
    public static String getPersistedId(Context context) {
        String udid = PushSettings.getPrefString(context, strings[75], "");
        if (StringUtils.isEmpty(udid) || !isValidId(udid)) {
            udid = getDeviceIdentifier(context);
            PushSettings.putPrefString(context, strings[75], udid);
        }
        return udid;
    }

    /**
     * Returns an empty string until some other code stores the registration ID under key 112.
     */
    public static String getRegistrationId(Context context) {
        return PushSettings.getPrefString(context, strings[112], "");
    }

    /**
     * Decodes in place: each char is XORed with one of five keys chosen by its position modulo 5,
     * and the result is interned so equal constants share one String. The do-while reads chars[0]
     * before testing the length, so the array must hold at least one char.
     */
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        int index = 0;
        do {
            char value = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[index] = (char) (value ^ key);
        } while (length > ++index);
        return new String(chars).intern();
    }

    /**
     * Converts text to a char array and flips the first char with 0x70 when the array is shorter
     * than two. The array must hold at least one char; longer arrays pass through unchanged.
     */
    private static char[] toDecodableChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x70;
        }
        return chars;
    }
}
