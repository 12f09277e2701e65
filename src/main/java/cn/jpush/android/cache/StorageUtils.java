/*
 * Builds and creates the directories the cache code uses: under external storage when DeviceHelper
 * reports it mounted, otherwise under the app's internal files directory. External paths hang off
 * an app directory name that getStoredAppDirName picks once and keeps in the default
 * SharedPreferences, so repeated calls resolve the same tree. createExternalDirs builds that tree,
 * and getExternalDataDir and getExternalLogDir call it only when their directory is missing. The
 * internal cache root is trimmed by deleting its oldest entry when it holds more than 10, and
 * deleteMatchingFiles removes pattern-matched entries from the files directory.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

public final class StorageUtils {
    /**
     * Slots 0 and 1 are subdirectory suffixes under the app directory, 2 the name pattern for
     * deleteMatchingFiles, 3 and 5 log text, 4 the preference key for the app directory name, and
     * 6 the path prefix for app and cache directories.
     */
    private static final String[] strings;
    /**
     * Wrapped in File.separator on both sides, so getFilesDir() + cacheDirName + subDir forms a
     * child path of the internal cache root.
     */
    public static final String cacheDirName;

    // Decodes the XOR-obfuscated string table, then the cache directory name.
    static {
        String[] decoded = new String[7];
        int index = 0;
        String encoded = "";
        // step starts at -1, so the default branch fills slot 0. Steps 0 to 4 fill slots 1 to 5,
        // and step 5 fills slot 6, publishes the array and decodes the directory name with the
        // same keys.
        int step = -1;
        while (true) {
            char[] chars;
            int length = (chars = encoded.toCharArray()).length;
            int pos = 0;
            do {
                char c = chars[pos];
                int key;
                // The keys repeat every five characters; position 8 gives 8 % 5 = 3, which is key
                // 79.
                switch (pos % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 79;
                        break;
                    default:
                        key = 127;
                        break;
                }
                chars[pos] = (char) (c ^ key);
            } while (length > ++pos);
            String value = new String(chars).intern();
            switch (step) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    encoded = "";
                    step = 1;
                    continue;
                case 1:
                    decoded[index] = value;
                    index = 3;
                    encoded = "";
                    step = 2;
                    continue;
                case 2:
                    decoded[index] = value;
                    index = 4;
                    encoded = "";
                    step = 3;
                    continue;
                case 3:
                    decoded[index] = value;
                    index = 5;
                    encoded = "";
                    step = 4;
                    continue;
                case 4:
                    decoded[index] = value;
                    index = 6;
                    encoded = "";
                    step = 5;
                    continue;
                case 5:
                    {
                        decoded[index] = value;
                        strings = decoded;
                        StringBuilder builder = new StringBuilder().append(File.separator);
                        char[] dirChars;
                        int dirLength = (dirChars = "".toCharArray()).length;
                        int dirPos = 0;
                        do {
                            char c = dirChars[dirPos];
                            int key;
                            switch (dirPos % 5) {
                                case 0:
                                    key = 87;
                                    break;
                                case 1:
                                    key = 103;
                                    break;
                                case 2:
                                    key = 18;
                                    break;
                                case 3:
                                    key = 79;
                                    break;
                                default:
                                    key = 127;
                                    break;
                            }
                            dirChars[dirPos] = (char) (c ^ key);
                        } while (dirLength > ++dirPos);
                        cacheDirName = builder.append(new String(dirChars).intern()).append(File.separator).toString();
                        break;
                    }
                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    step = 0;
                    continue;
            }
            break;
        }
    }

    /**
     * Only the last level is created, because this uses mkdir; if the parent is missing, mkdir
     * fails quietly and the path is still returned.
     */
    public static String getFilesSubdir(Context context, String subdir) {
        String path = context.getFilesDir() + "" + subdir;
        File dir;
        if (!(dir = new File(path)).exists()) {
            dir.mkdir();
        }
        return path + "";
    }

    /**
     * Adds File.separator unless the last separator in dir is at index 0, so "/a/b" becomes
     * "/a/b/", "/a" stays "/a", and "" stays "".
     */
    private static String appendSeparator(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return "";
        }
        if (dir.lastIndexOf(File.separator) != 0) {
            return dir + File.separator;
        }
        return dir;
    }

    /**
     * Creates the app directory, its two suffix subdirectories and one named after the package.
     * mkdirs fails quietly when a regular file already holds a name. When storage is not mounted,
     * it only logs.
     */
    public static void createExternalDirs(Context context) {
        if (DeviceHelper.isExternalStorageMounted()) {
            // The first call may choose and persist the name, so every directory below uses the
            // same stored value.
            String appDirName = StorageUtils.getStoredAppDirName(context);
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(rootPath + appDirName);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            dir = new File(rootPath + appDirName + StorageUtils.strings[1]);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            dir = new File(rootPath + appDirName + StorageUtils.strings[0]);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            dir = new File(rootPath + appDirName + File.separator + context.getPackageName());
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            return;
        }

        Logger.error();
    }

    /**
     * Returns whether target itself was removed. It returns false when target is absent, when a
     * child stays so the directory is not empty, or on any exception, which includes the
     * NullPointerException from a null list() result.
     */
    private static boolean deleteRecursively(File target) {
        try {
            if (!target.exists()) {
                return false;
            }
            if (target.isFile()) {
                return target.delete();
            }
            String[] names = target.list();
            int length = names.length;
            for (int i = 0; i < length; i++) {
                File child = new File(target, names[i]);
                if (child.isDirectory()) {
                    StorageUtils.deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
            return target.delete();
        } catch (Exception e) {
            Logger.error();
            return false;
        }
    }

    /**
     * Returns the path with a trailing separator, or "" when storage is not mounted, so callers
     * must check for the empty string.
     */
    public static String getExternalDataDir(Context context) {
        if (DeviceHelper.isExternalStorageMounted()) {
            String path = StorageUtils.appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath())
                    + StorageUtils.getStoredAppDirName(context) + StorageUtils.strings[1];
            if (!new File(path).isDirectory()) {
                StorageUtils.createExternalDirs(context);
            }
            return path + File.separator;
        }

        return "";
    }

    /**
     * Creates the subdirectory if it is missing, in either branch, before returning its path.
     */
    public static String getCacheSubdir(Context context, String subDir) {
        if (DeviceHelper.isExternalStorageMounted()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + StorageUtils.strings[6]
                    + context.getPackageName() + File.separator + subDir + File.separator;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return path;
        }

        String cacheRoot = context.getFilesDir() + StorageUtils.cacheDirName;
        File rootDir = new File(cacheRoot);
        File[] children;
        // At most one entry is evicted per call, so 13 entries drop to 12, and 10 or fewer are
        // left alone. Eviction runs before subDir is created, so an existing subDir that is the
        // oldest entry is deleted and then recreated empty.
        if (rootDir.exists() && rootDir.isDirectory() && (children = rootDir.listFiles()).length > 10) {
            // Sorted newest first, so the last entry is the oldest.
            Arrays.sort(children, new FileTimeComparator());
            StorageUtils.deleteRecursively(children[children.length - 1]);
        }

        String path = context.getFilesDir() + StorageUtils.cacheDirName + subDir;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path + "";
    }

    /**
     * Works like getExternalDataDir for the log suffix, but the returned path has no trailing
     * separator.
     */
    public static String getExternalLogDir(Context context) {
        if (DeviceHelper.isExternalStorageMounted()) {
            String path = StorageUtils.appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath())
                    + StorageUtils.getStoredAppDirName(context) + StorageUtils.strings[0];
            if (!new File(path).isDirectory()) {
                StorageUtils.createExternalDirs(context);
            }
            return path + "";
        }

        return "";
    }

    /**
     * matches() requires the whole name to fit the pattern, and matching directories are deleted
     * with all their contents.
     */
    public static void deleteMatchingFiles(Context context) {
        File[] files = context.getFilesDir().listFiles();
        int length = files.length;
        for (int i = 0; i < length; i++) {
            File file = files[i];
            String name = file.getName();
            if (!TextUtils.isEmpty(name) && Pattern.compile(StorageUtils.strings[2]).matcher(name).matches()) {
                FileUtils.deleteFileOrDir(file.getAbsolutePath());
            }
        }
    }

    // Returns the app directory name kept in preferences, choosing and storing one if none is set.
    private static String getStoredAppDirName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value already includes the prefix from slot 6, which is why callers append it
        // straight to the storage root.
        String dirName = preferences.getString(StorageUtils.strings[4], "");
        if (TextUtils.isEmpty(dirName)) {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String prefix = StorageUtils.strings[6];
            File parent = new File(rootPath + prefix);
            String newName;
            // Existing directories under the prefix are reused rather than a new random name, so
            // cleared preferences still lead back to a directory on disk.
            if (parent.exists()) {
                ArrayList<String> names = new ArrayList<>();
                File[] children = parent.listFiles();
                int length = children == null ? 0 : children.length;
                for (int i = 0; i < length; i++) {
                    File child = children[i];
                    if (child.isDirectory()) {
                        names.add(child.getName());
                        new StringBuilder(StorageUtils.strings[5]).append(child.getName()).toString();
                        Logger.debug();
                    }
                }

                int size = names.size();
                if (size > 0) {
                    // Takes the middle entry at size / 2, so 5 names and 4 names both give index
                    // 2. Java leaves listFiles order unspecified, so which directory that is can
                    // vary.
                    newName = prefix + names.get(size / 2);
                } else {
                    // The first five characters of a UUID string are always hex digits, because
                    // its first hyphen is at index 8.
                    newName = prefix + UUID.randomUUID().toString().substring(0, 5);
                }
            } else {
                parent.mkdirs();
                newName = prefix + UUID.randomUUID().toString().substring(0, 5);
            }

            new StringBuilder(StorageUtils.strings[3]).append(newName).toString();
            Logger.info();
            // commit writes synchronously, so the name is stored before this method returns and
            // later calls reuse it.
            preferences.edit().putString(StorageUtils.strings[4], newName).commit();
            dirName = newName;
        }

        return dirName;
    }
}
