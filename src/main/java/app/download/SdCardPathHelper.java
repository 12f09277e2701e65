package app.download;

import com.DORLAVIO.biaori.bean.DownLoadUnitInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a book's JSON (assets json_file/, named by book_res_path) into its units and lessons, and
 * finds a book's folder under /PEP/BiaoRi/.
 *
 * The JSON: {"book_folder": …, "units": [{"nameNum", "nameContent", "folder_name", "file_name",
 * "url_identifier", "filesize", "lessons": [{"folder_name", "name", "lesson_name"}]}]}.
 */
public class SdCardPathHelper {

	/**
	 * State is static, so each parse replaces what every caller of the getters sees.
	 */
	private static final String ROOT = "/PEP/BiaoRi/";

	private static List<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();
	private static List<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
	private static String bookFolder;
	private static String path;

	/**
	 * A unit's state and downloaded size come from its saved record, if there is one; otherwise it
	 * is "4" (not downloaded) with 0 bytes. Each lesson row names its unit's index (groupFlag), and
	 * each unit the index of its first row (childStartIndex).
	 */
	@SuppressWarnings("unchecked")
	public void parse(String json, List<DownLoadUnitInfo> units) {
		// New lists on each parse, so lists handed out before keep the previous book's rows.
		groups = new ArrayList<HashMap<String, String>>();
		children = new ArrayList<HashMap<String, String>>();
		Map<Object, Object> book = JsonHelper.fromJson(json);
		bookFolder = (String) book.get("book_folder");
		for (Object unitJson : (List<Object>) book.get("units")) {
			Map<Object, Object> unit = (Map<Object, Object>) unitJson;
			HashMap<String, String> group = copyStrings(unit);
			group.put("files_states", "4");
			group.put("download_size", "0");
			// This is set before the unit's lessons are added. For example, units of 3 and 2
			// lessons start at 0 and 3.
			group.put("childStartIndex", String.valueOf(children.size()));
			if (units != null) {
				for (DownLoadUnitInfo saved : units) {
					// If several saved records share the identifier, the last one wins.
					if (saved.getUrlIdentifier().equals(group.get("url_identifier"))) {
						group.put("files_states", saved.getDownState());
						group.put("download_size", String.valueOf(saved.getDownloadedSize()));
					}
				}
			}
			for (Object lesson : (List<Object>) unit.get("lessons")) {
				HashMap<String, String> child = copyStrings((Map<Object, Object>) lesson);
				// groups.size() is this unit's index, because the group is added only after its
				// lessons.
				child.put("groupFlag", String.valueOf(groups.size()));
				children.add(child);
			}
			groups.add(group);
		}
	}

	private static HashMap<String, String> copyStrings(Map<Object, Object> json) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<Object, Object> entry : json.entrySet()) {
			// Only string values are kept, so the nested lessons list stays out of the unit's row.
			if (entry.getValue() instanceof String) {
				map.put((String) entry.getKey(), (String) entry.getValue());
			}
		}
		return map;
	}

	public static List<HashMap<String, String>> getGroups() {
		return groups;
	}

	public static List<HashMap<String, String>> getChildren() {
		return children;
	}

	public static String getBookFolder() {
		return bookFolder;
	}

	/** Keeps the part of a full path that follows /PEP/BiaoRi/, with name after it when given. */
	public static void initPath(String fullPath, String name) {
		int at = fullPath.indexOf(ROOT);
		// For example, /mnt/sdcard/PEP/BiaoRi/book1 gives book1. A path without the root is kept
		// whole.
		path = at < 0 ? fullPath : fullPath.substring(at + ROOT.length());
		if (name != null) {
			path = path + File.separator + name;
		}
	}

	public static String getPath() {
		return path;
	}
}
