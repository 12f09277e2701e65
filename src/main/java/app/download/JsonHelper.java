package app.download;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON text to and from maps: objects become Hashtables, arrays ArrayLists, and every other value
 * stays as JSON gives it (a string stays a String); null values are left out.
 */
public class JsonHelper {

	public static String toJson(Map<?, ?> map) {
		return new JSONObject(map).toString();
	}

	/** Returns null when the text is no JSON object. */
	public static Map<Object, Object> fromJson(String json) {
		// Malformed text throws here, and so does text whose top level is an array or a plain
		// value.
		try {
			return parseHashtable(new JSONObject(json));
		} catch (JSONException e) {
			Logger.log("fromJson: " + e);
			return null;
		}
	}

	public static Hashtable<Object, Object> parseHashtable(JSONObject json) {
		Hashtable<Object, Object> table = new Hashtable<Object, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt gives JSONObject.NULL for an explicit null, which toValue turns into null. The
			// key is then skipped, because a Hashtable refuses null values.
			Object value = toValue(json.opt(key));
			if (value != null) {
				table.put(key, value);
			}
		}
		return table;
	}

	private static Object toValue(Object value) {
		if (value instanceof JSONObject) {
			return parseHashtable((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				// Null array elements stay in the list as null, since an ArrayList takes nulls.
				// Only object members are dropped.
				list.add(toValue(array.opt(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
