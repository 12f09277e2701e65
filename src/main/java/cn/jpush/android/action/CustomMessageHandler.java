/*
 * Implements the push message for display type 0. The constructor sets displayType to 0. parseJson
 * fills the title, content, key, flags2 and the optional list of items from the message JSON,
 * using keys from the STRINGS table. initialize then hands this object and the Context to a new
 * PushTask thread and returns at once. parseJson always returns true; missing fields keep empty or
 * zero defaults.
 */
package cn.jpush.android.action;

import android.content.Context;

import cn.jpush.android.cache.JsonUtils;
import cn.jpush.android.cache.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CustomMessageHandler extends PushMessage {

	/**
	 * Keys read by index in parseJson; filled once by the static block before any instance exists.
	 */
	private static final String[] STRINGS;

	public String title = "";
	public String content = "";
	public int flags2;

	public ArrayList<String> items = new ArrayList<String>();
	public String key;
	public boolean hasItems;
	public String alias;

	// Obfuscated string table, decoded once when the class is loaded.
	static {
		String[] encoded = { "", "", "", "", "", "" };
		String[] table = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			table[index] = decode(encoded[index]);
		}
		STRINGS = table;
	}

	public CustomMessageHandler() {
		displayType = 0;
	}

	@Override
	public final void initialize(Context context) {
		Logger.verbose();
		new PushTask(this, context, this).start();
	}

	@Override
	public final boolean parseJson(Context context, JSONObject json) {
		Logger.verbose();

		key = json.optString(STRINGS[4], "").trim();
		flags2 = json.optInt(STRINGS[3], 0);
		// optInt defaults to 0, so hasItems is true both when the field is 0 and when it is
		// missing; a value of 1 makes it false, and items then stays the empty list.
		hasItems = json.optInt(STRINGS[2], 0) == 0;

		if (hasItems) {
			// Runs only when hasItems is true and replaces the initial empty list.
			items = JsonUtils.toStringList(json.optJSONArray(STRINGS[5]));
		}
		
		title = json.optString(STRINGS[1], "");
		content = json.optString(STRINGS[0], "");

		return true;
	}

	// Reverses the XOR obfuscation with a repeating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int pos = 0;
		do {
			int key;
			switch (pos % 5) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 29;
				break;
			case 3:
				key = 126;
				break;
			default:
				key = 98;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		} while (chars.length > ++pos);
		// Each position uses the key at pos % 5; for example position 7 gives 7 % 5 = 2, so that
		// char is XORed with 29.
		return new String(chars).intern();
	}
}
