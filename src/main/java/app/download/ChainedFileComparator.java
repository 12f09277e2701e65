package app.download;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Compound Comparator, used to chain together Comparators.
 *
 */
public class ChainedFileComparator extends FileComparatorBase implements Serializable {

	/** The comparators. */
	private final Comparator<File>[] comparators;

	/**
	 * Constructs an ChainedComparator.
	 *
	 * <p>A null array gives an empty chain, which always returns zero from the compare method.</p>
	 *
	 * @param comparators  array of comparators to be used
	 */
	@SuppressWarnings("unchecked")
	public ChainedFileComparator(final Comparator<File>... comparators) {
		// A null varargs array gives the shared empty array, so compare returns zero.
		if (comparators == null) {
			this.comparators = (Comparator[]) EMPTY_COMPARATORS;
		} else {
			// The array is copied so later changes to the caller's array do not alter this chain.
			this.comparators = new Comparator[comparators.length];
			System.arraycopy(comparators, 0, this.comparators, 0, comparators.length);
		}
	}

	/**
	 * Constructs an ChainedComparator.
	 *
	 * <p>A null collection gives an empty chain, which always returns zero from the compare method.</p>
	 *
	 * @param comparators  Collection of comparators to be used
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ChainedFileComparator(final Iterable<Comparator<File>> comparators) {
		if (comparators == null) {
			this.comparators = (Comparator[]) EMPTY_COMPARATORS;
		} else {
			// Iterated once into a list, so the chain is fixed at construction time.
			List<Comparator<File>> chain = new ArrayList<Comparator<File>>();
			for (Comparator<File> comparator : comparators) {
				chain.add((Comparator<File>) comparator);
			}
			this.comparators = (Comparator[]) chain.toArray(new Comparator[chain.size()]);
		}
	}

	/**
	 * Compare using the chain of comparators.
	 *
	 * @param object1  the first object to compare, must be a File
	 * @param object2  the second object to compare, must be a File
	 * @return negative value if the first is less than the second,
	 *         zero if the object are equal and positive value if the first is greater
	 * @throws ClassCastException if an object is not a File
	 */
	@Override
	public int compare(final Object object1, final Object object2) {
		// Throws ClassCastException for non-File arguments.
		return compareFiles((File) object1, (File) object2);
	}

	/**
	 * Compare using the chain of comparators.
	 *
	 * @param file1  the first object to compare
	 * @param file2  the second object to compare
	 * @return negative value if the first is less than the second,
	 *         zero if the object are equal and positive value if the first is greater
	 */
	public int compareFiles(final File file1, final File file2) {
		// Stays zero for an empty chain, meaning the files compare equal.
		int result = 0;
		for (Comparator<File> comparator : comparators) {
			result = comparator.compare(file1, file2);
			// The first comparator that tells the files apart decides; later ones are only
			// tie-breakers.
			if (result != 0) {
				break;
			}
		}
		return result;
	}

	/**
	 * Returns a representation of this object.
	 *
	 * @return the string representing this object and its comparators.
	 */
	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append(super.toString());

		buf.append('{');
		// Comma-separated list of each comparator's toString, in chain order.
		for (int i = 0; i < comparators.length; i++) {
			if (i > 0) {
				buf.append(',');
			}
			buf.append(comparators[i]);
		}
		buf.append('}');
		return buf.toString();
	}

	/**Empty comparator array*/
	private static final Comparator<?>[] EMPTY_COMPARATORS = new Comparator[0];
}
