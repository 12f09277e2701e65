/*
 * Orders ItemSorter.SortItem objects by ascending integer key, returning the difference of the two
 * keys as the result.
 */
package app.download;

import java.util.Comparator;

final class SortItemComparator implements Comparator<ItemSorter.SortItem> {
	
	@Override
	public int compare(ItemSorter.SortItem object1, ItemSorter.SortItem object2) {
		return compareKeys(object1, object2);
	}

	public int compareKeys(ItemSorter.SortItem key1, ItemSorter.SortItem key2) {
		return (key1.key - key2.key);
	}

}
