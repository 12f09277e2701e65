/*
 * Formats the current time with a pattern fixed at class load. Unlike Dates, now builds a new
 * SimpleDateFormat on every call, so each result reflects the moment of the call and no formatter
 * instance is shared between threads.
 */
package cn.jpush.android.cache;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeFormat {
	/**
	 * A public, non-final field set from the static block, which any class can overwrite.
	 */
	public static String tag;
	private static final String pattern;

	static {
		// Decodes the obfuscated string constants
		String[] encoded = { "", "" };
		String[] decoded = new String[2];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int length = chars.length;
			int pos = 0;
			do {
				char c = chars[pos];
				int key;
				switch (pos % 5) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 105;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 36;
					break;
				}
				chars[pos] = ((char) (c ^ key));
			} while (length > ++pos);
			decoded[index] = new String(chars).intern();
		}
		pattern = decoded[0];
		tag = decoded[1];
	}

	public static String now() {
		// A new formatter per call avoids sharing SimpleDateFormat, which keeps internal state
		// while formatting.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
