/*
 * Reads and writes small text and byte files and deletes file trees. Text is read and written with
 * the same charset name from slot 0 of the string table, so readLines parses what writeTextFile
 * writes. writeBytesToFile first has StorageUtils.createExternalDirs prepare the external
 * directories. Most failures are logged through Logger rather than thrown, but writeBytesToFile
 * lets IOException reach its caller.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtils {
    /**
     * Filled once by the static initializer: slot 0 is the text charset, slot 1 the null-context
     * exception message, and slots 2 and 3 the parts of a debug message.
     */
    private static final String[] strings;

    // Decodes the XOR-obfuscated string table.
    static {
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        // step starts at -1, so the default branch stores the first value in slot 0. Steps 0, 1
        // and 2 then fill slots 1, 2 and 3, and step 2 publishes the array and leaves the loop.
        int step = -1;
        while (true) {
            char[] chars;
            int length = (chars = encoded.toCharArray()).length;
            int pos = 0;
            do {
                char c = chars[pos];
                int key;
                // Each character is XORed with a key chosen by its position modulo 5, so the five
                // keys repeat; position 7, for example, uses key 92.
                switch (pos % 5) {
                    case 0:
                        key = 111;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 10;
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
                    strings = decoded;
                    break;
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
     * Returns each non-blank line trimmed and in stream order, so lines "  a ", "" and "b" give
     * ["a", "b"]. On any exception it logs and returns the lines gathered so far, never null.
     */
    public static ArrayList<String> readLines(InputStream is) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            InputStreamReader reader = new InputStreamReader(is, FileUtils.strings[0]);
            BufferedReader bufferedReader = new BufferedReader(reader, 2048);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String trimmed = line.trim();
                if (!"".equals(trimmed)) {
                    lines.add(trimmed);
                }
            }
            reader.close();
            bufferedReader.close();
        } catch (Exception e) {
            e.getMessage();
            Logger.error();
        }
        return lines;
    }

    /**
     * Deletes depth first, removing a directory's children before the directory itself, because
     * File.delete fails on a non-empty directory. A missing path does nothing, and failed
     * deletions are ignored.
     */
    public static void deleteFileOrDir(String target) {
        File file = new File(target);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                // listFiles returns null for an unreadable directory, and that case is treated as
                // having no children.
                int length = children == null ? 0 : children.length;
                for (int i = 0; i < length; i++) {
                    File child = children[i];
                    FileUtils.deleteFileOrDir(child.getAbsolutePath());
                    child.delete();
                }
            }

            file.delete();
        }
    }

    /**
     * Replaces the file's contents with data, creating the file when absent. Returns false for an
     * empty path or empty data, or on IOException.
     */
    public static boolean writeTextFile(String filePath, String data, Context context) {
        if (context == null) {
            throw new IllegalArgumentException(FileUtils.strings[1]);
        }

        new StringBuilder(FileUtils.strings[2]).append(filePath).append(FileUtils.strings[3]).append(data).toString();
        Logger.debug();
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(data)) {
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream stream = null;
                try {
                    // Opening without append truncates existing content, and the finally block
                    // closes the stream even when write or flush throws.
                    stream = new FileOutputStream(file);
                    stream.write(data.getBytes(FileUtils.strings[0]));
                    stream.flush();
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
                return true;
            } catch (IOException e) {
                Logger.warn();
                return false;
            }
        }

        return false;
    }

    /**
     * An empty array returns false, and a null array throws NullPointerException at the length
     * check.
     */
    public static boolean writeBytesToFile(String filePath, byte[] datas, Context context) throws IOException {
        // This runs before the argument checks, so the external directories are created even when
        // nothing is written.
        StorageUtils.createExternalDirs(context);
        if (!TextUtils.isEmpty(filePath) && datas.length > 0) {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                stream.write(datas);
                stream.flush();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
            return true;
        }

        return false;
    }

    public static String getFileExtension(String path) {
        if (!StringUtils.isEmpty(path)) {
            int lastIndex = path.lastIndexOf("");
            int length = path.length();
            // Yields "" when the match position is not above 0 or sits on the final character.
            if (lastIndex > 0 && lastIndex + 1 != length) {
                return path.substring(lastIndex, path.length());
            }
        }

        return "";
    }

    public static String getFileName(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }

        // Returns the text after the last match position.
        return path.substring(path.lastIndexOf("") + 1, path.length());
    }
}
