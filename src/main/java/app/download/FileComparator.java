package app.download;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Compare two files using the {@link File#compareTo(File)} method.
 * <p>
 * This comparator can be used to sort lists and arrays of files.
 *
 */
public class FileComparator extends FileComparatorBase implements Serializable {


	/**
	 * Singleton default comparator instance
	 */
	public static final Comparator<File> NATURAL_ORDER = new FileComparator();

	/**
	 * Constructs a FileComparator.
	 */
	public FileComparator() {
	}

	/**
	 * Compare two files using the {@link File#compareTo(File)} method.
	 *
	 * @param object1  the first file to compare
	 * @param object2  the second file to compare
	 * @return negative value if the first is less than the second,
	 *  zero if they are equal and positive value if the first is greater
	 */
	@Override
	public int compare(Object object1, Object object2) {
		// Throws ClassCastException for non-File arguments.
		return compareFiles((File) object1, (File) object2);
	}

	/**
	 * Compare two files using the {@link File#compareTo(File)} method.
	 *
	 * @param file1  the first file to compare
	 * @param file2  the second file to compare
	 * @return negative value if the first is less than the second,
	 *  zero if they are equal and positive value if the first is greater
	 */
	public int compareFiles(File file1, File file2) {
		// Compares abstract pathnames, not file contents; case sensitivity follows the platform.
		return file1.compareTo(file2);
	}

	/**
	 * {@link #NATURAL_ORDER} wrapped in a {@link DelegatingFileComparator}.
	 */
	public static final Comparator<File> WRAPPED_ORDER = new DelegatingFileComparator(NATURAL_ORDER);
}
