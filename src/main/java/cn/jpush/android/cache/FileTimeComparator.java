/*
 * Compares two File objects by lastModified. Both arguments are cast to File, so non-File elements
 * throw ClassCastException, and equal timestamps return 0, which lets a stable sort keep their
 * input order.
 */
package cn.jpush.android.cache;

import java.io.File;
import java.util.Comparator;

// Orders files by last modification time, newest first.
final class FileTimeComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        File first = (File) o1;
        File second = (File) o2;
        if (first.lastModified() > second.lastModified()) {
            return -1;
        }
        if (first.lastModified() < second.lastModified()) {
            return 1;
        }
        return 0;
    }
}
