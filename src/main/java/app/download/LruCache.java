package app.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Least Recently Used Cache implementation for key - value pool.
 *
 * @param <K> the key of the pool.
 * @param <O> the value of the pool.
 */
public class LruCache<K, O> {

	/** When the cache size exceed this size, Cache will begin eviction */
	private int maxSize;
	/** Eviction count determines how much items will be evicted from the cache. 0 represent for auto. */
	private int evictCount;

	private Map<K, Entry<O>> entries = null;
	private EvictionListener<K, O> evictionListener = null;

	public LruCache(int maxSize) {
		this(maxSize, null);
	}

	public LruCache(int maxSize, EvictionListener<K, O> evictionListener) {
		this.maxSize = maxSize;
		evictCount = 0;

		this.evictionListener = evictionListener;
		entries = new HashMap<K, Entry<O>>();
	}

	public int size() {
		return entries.size();
	}

	public void setMaxSize(int maxSize) {
		if (maxSize > 0) {
			this.maxSize = maxSize;
		}
	}

	/**
	 * Eviction runs only on inserting a new key, after it is added, so the fresh entry can itself
	 * be evicted if timestamps tie.
	 */
	public void put(K key, O value) {
		// A key stored with a null value counts as absent here and is replaced by a new entry.
		if (entries.get(key) == null) {
			Entry<O> entry = new Entry<O>(value);
			entries.put(key, entry);
			if (entries.size() > maxSize) {
				List<Map.Entry<K, Entry<O>>> entryList = new ArrayList<Map.Entry<K, Entry<O>>>(entries.entrySet());
				// Sorted oldest timestamp first, so the least recently touched entries are removed
				// first.
				Collections.sort(entryList, new EntryAgeComparator(this));

				int n;
				if (evictCount <= 0) {
					// Automatic count evicts a tenth of maxSize, at least one; e.g. maxSize 25
					// evicts 2.
					n = maxSize / 10;
					if (n <= 0) {
						n = 1;
					}
				} else {
					n = evictCount;
				}

				for (Map.Entry<K, Entry<O>> entryItem : entryList) {
					remove(entryItem.getKey());

					if (--n <= 0) {
						break;
					}
				}
			}
		} else {
			touch(key);
			entries.get(key).value = value;
		}
	}

	/**
	 * Visits every entry, then empties the cache without calling the eviction listener.
	 */
	public void drainTo(EntryVisitor<K, O> visitor) {
		if (entries != null) {
			if (visitor != null) {
				for (Map.Entry<K, Entry<O>> entry : entries.entrySet()) {
					visitor.accept(entry.getKey(), entry.getValue().value);
				}
			}
			entries.clear();
		}
	}

	public boolean contains(K key) {
		return entries.containsKey(key);
	}

	public void clear() {
		entries.clear();
	}

	public void setEvictCount(int evictCount) {
		if (evictCount > 0) {
			this.evictCount = evictCount;
		}
	}

	public boolean touch(K key) {
		if (entries.containsKey(key)) {
			entries.get(key).touch();
			return true;
		} else {
			return false;
		}
	}

	public O peek(K key) {
		Entry<O> entry = entries.get(key);
		if (entry == null) {
			return null;
		} else {
			return entry.value;
		}
	}

	/**
	 * Unlike peek, a hit refreshes the entry's timestamp.
	 */
	public O get(K key) {
		Entry<O> entry = entries.get(key);
		if (entry == null) {
			return null;
		} else {
			touch(key);
			return entry.value;
		}
	}

	public void remove(K key) {
		if (!entries.containsKey(key)) {
			return;
		}

		// The listener sees the value before the entry is removed.
		if (evictionListener != null) { // notify listener
			evictionListener.onEvict(key, peek(key));
		}

		entries.remove(key);
	}

	public class Entry<OO> {
		public OO value;
		public Long timestamp;

		public Entry(OO value) {
			this.value = value;
			touch();
		}

		public void touch() {
			timestamp = System.currentTimeMillis();
		}
	}

	/**
	 * Visitor interface for each entry in the cache.
	 */
	public interface EntryVisitor<K, O> {
		public void accept(K key, O value);
	}

	/**
	 * Event listener interface of eviction event. It will be triggered when a item is removed from cache.
	 */
	public interface EvictionListener<K, O> {
		public void onEvict(K key, O value);
	}
}
