package app.download;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A lesson data file (apps.dat and the like): its "content" list, each item a Map of the item's
 * keys, and the optional "folder_sign" that names the lesson folder the file belongs to.
 */
public class JsonDocument {

	/**
	 * Never null: a failed parse puts in an empty table, so the getters below need no null checks.
	 */
	private Hashtable<Object, Object> root = new Hashtable<Object, Object>();

	/** Text that is no JSON object gives an empty document. */
	public void parse(String json) {
		try {
			root = JsonHelper.parseHashtable(new JSONObject(json));
		} catch (JSONException e) {
			Logger.log("JsonDocument: " + e);
			root = new Hashtable<Object, Object>();
		}
	}

	/** Whether the document carries a folder sign. */
	public boolean hasFolderSign() {
		return root.containsKey("folder_sign");
	}

	/**
	 * Without a sign this returns the text "null", because get gives null; call hasFolderSign
	 * first.
	 */
	public String getFolderSign() {
		return String.valueOf(root.get("folder_sign"));
	}

	/** The content list; empty when there is none. */
	@SuppressWarnings("rawtypes")
	public ArrayList getItems() {
		Object content = root.get("content");
		// A missing "content", or one that is not a list, gives a new empty list each call.
		return content instanceof ArrayList ? (ArrayList) content : new ArrayList();
	}
}
