/*
 * Turns raw JSON push payloads into actions. parseMessage only builds a MessageWrapper, and
 * dispatchMessage later acts on that wrapper. handleRawMessage does the parsing and the dispatch
 * in one step; RemoteFetchTask calls it with the body it downloaded. Type 2 messages carry a URL,
 * which is checked against a pattern and fetched on a RemoteFetchTask thread. Types that carry an
 * object pick a PushMessage subclass by displayType, parse it and call initialize. Most failures
 * are reported to ServiceInterface with status 996.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.cache.DeviceHelper;
import cn.jpush.android.cache.Logger;
import cn.jpush.android.cache.StringUtils;
import cn.jpush.android.service.ServiceInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushDispatcher {

	private static final String[] STRINGS;

	// Obfuscated string table, decoded once when the class is loaded.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "" };
		String[] table = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			table[index] = decode(encoded[index]);
		}
		STRINGS = table;
	}

	/**
	 * A null context throws. An empty message is reported and returns null. Malformed JSON is
	 * reported inside parseJson and returns null. On success, a wrapper is returned even when
	 * fields are missing, because each one has a default.
	 */
	public static MessageWrapper parseMessage(Context context, String rawMessage, String channel, String msgId) {
		new StringBuilder(STRINGS[15]).append(rawMessage).toString();
		Logger.debug();

		if (context == null) {
			throw new IllegalArgumentException(STRINGS[1]);
		}

		if (TextUtils.isEmpty(rawMessage)) {
			Logger.error();
			ServiceInterface.reportMessageStatus(STRINGS[9], 996, context);
			return null;
		}

		JSONObject pushObj = parseJson(context, STRINGS[17], rawMessage);
		if (pushObj == null) {
			return null;
		}

		// The app key falls back to a second field when the first one is empty.
		String appKey = pushObj.optString(STRINGS[6], "");
		if (StringUtils.isEmpty(appKey)) {
			appKey = pushObj.optString(STRINGS[2], "");
		}
		// valid is true only when the flag equals 1, and priority is read only in that case; flag
		// 1 with priority 5 gives 5, while flag 0 gives 0 whatever the payload holds.
		boolean valid = pushObj.optInt(STRINGS[16], 0) == 1;
		int priority = valid ? pushObj.optInt(STRINGS[19], 0) : 0;

		MessageWrapper wrapper = new MessageWrapper();
		wrapper.appKey = appKey;
		wrapper.json = pushObj;
		// A missing type defaults to 3 here, while handleRawMessage uses -1 for the same field.
		wrapper.msgType = pushObj.optInt(STRINGS[7], 3);
		wrapper.valid = valid;
		wrapper.priority = priority;
		wrapper.mediaUrl = pushObj.optString(STRINGS[18], "");
		wrapper.extra = pushObj.optString(STRINGS[12], "");
		wrapper.pushUrl = pushObj.optString(STRINGS[22], "");
		wrapper.subTitle = pushObj.optString(STRINGS[23], "");
		wrapper.channel = channel;
		wrapper.msgId = msgId;
		wrapper.tag = pushObj.optString(STRINGS[14], "");

		// Local data is looked at only when a media URL is present. If the nested object is
		// missing, the wrapper keeps its defaults and is not marked local.
		if (!StringUtils.isEmpty(wrapper.mediaUrl)) {
			JSONObject localObj = getJsonObject(context, appKey, pushObj, STRINGS[13]);
			if (localObj != null) {
				wrapper.setLocalPath(localObj.optString(STRINGS[20], ""));
				wrapper.richText = localObj.optString(STRINGS[21], "");
				wrapper.setLocal(true);
			}
		}

		return wrapper;
	}

	/**
	 * The key is passed in by the caller because the app key is not known until the JSON has been
	 * parsed.
	 */
	private static JSONObject parseJson(Context context, String key, String rawMessage) {
		try {
			return new JSONObject(rawMessage);
		} catch (JSONException e) {
			Logger.logJsonException();
			ServiceInterface.reportMessageStatus(key, 996, context);
		}
		return null;
	}

	/**
	 * Returns null in four cases: the parent is null, which is reported; the key is empty, which
	 * is only warned; the value is absent or JSON null, which is silent; or the value is not an
	 * object, where getJSONObject throws and the failure is reported.
	 */
	public static JSONObject getJsonObject(Context context, String appKey, JSONObject parent, String key) {
		try {
			if (parent != null) {
				if (TextUtils.isEmpty(key)) {
					Logger.warn();
					return null;
				}
				if (!parent.isNull(key)) {
					return parent.getJSONObject(key);
				}
			} else {
				Logger.warn();
				ServiceInterface.reportMessageStatus(appKey, 996, context);
			}
		} catch (JSONException e) {
			Logger.logJsonException();
			ServiceInterface.reportMessageStatus(appKey, 996, context);
		}
		return null;
	}

	public static void dispatchMessage(Context context, MessageWrapper wrapper) {
		Logger.verbose();
		
		if (context == null) {
			throw new IllegalArgumentException(STRINGS[1]);
		}

		int msgType = wrapper.msgType;
		JSONObject pushObj = wrapper.json;
		String appKey = wrapper.appKey;

		// For type 2 the STRINGS[0] field is a URL, and the fetch runs on its own thread.
		if (msgType == 2) {
			String url = pushObj.optString(STRINGS[0], "").trim();
			if (isValidFormat(url)) {
				startFetchThread(context, url, appKey);
			} else {
				new StringBuilder(STRINGS[8]).append(url).toString();
				Logger.debug();
				ServiceInterface.reportMessageStatus(appKey, 996, context);
			}
		} else if (msgType == 1 || msgType == 3||msgType ==4) {
			
			// Types 1, 3 and 4 read the same STRINGS[0] field as a nested object instead of a URL.
			JSONObject messageObj = getJsonObject(context, appKey, pushObj, STRINGS[0]);
			if (messageObj == null) {
				return;
			}
			int displayType = messageObj.optInt(STRINGS[5], -1);
			PushMessage pushMessage = null;
			// displayType selects the subclass: 0 to 3 map to the four handlers, and any other
			// value, including the default -1, is reported and stops here.
			switch (displayType) {
			case 0:
				pushMessage = new CustomMessageHandler();
				break;
			case 1:
				pushMessage = new ApkDownloadInfo();
				break;
			case 2:
				pushMessage = new ActionMessage();
				break;
			case 3:
				pushMessage = new PopupMessage();
				break;
			default:
				new StringBuilder(STRINGS[4]).append(displayType).toString();
				Logger.warn();
				ServiceInterface.reportMessageStatus(appKey, 996, context);
				return;
			}

			// The wrapper's fields are copied onto the message before parsing. handleRawMessage
			// sets only appKey, msgType and displayType, and it does so after parsing.
			pushMessage.appKey = appKey;
			pushMessage.msgType = msgType;
			pushMessage.displayType = displayType;
			pushMessage.required = wrapper.required;
			pushMessage.valid = wrapper.valid;
			pushMessage.priority = wrapper.priority;
			pushMessage.channel = wrapper.channel;
			pushMessage.tag = wrapper.tag;

			boolean result = pushMessage.parseFromJson(context, messageObj);
			Logger.verbose();
			// initialize runs only after a successful parse. A failed parse is only logged, not
			// reported.
			if (result) {
				pushMessage.initialize(context);
				Logger.verbose();
			} else {
				Logger.warn();
			}
		} else {
			// Any other type, for example 5, is reported with status 996.
			new StringBuilder(STRINGS[11]).append(msgType).toString();
			Logger.debug();
			ServiceInterface.reportMessageStatus(appKey, 996, context);
			return;
		}
	}

	/**
	 * Unlike parseMessage, an empty message here is logged but not reported. Only types 1 and 2 go
	 * further; any other type leaves messageObj null and returns without a report.
	 */
	public static void handleRawMessage(Context context, String rawMessage) {
		new StringBuilder(STRINGS[3]).append(rawMessage).toString();
		Logger.verbose();

		if (context == null) {
			throw new IllegalArgumentException(STRINGS[1]);
		}

		if (TextUtils.isEmpty(rawMessage)) {
			Logger.error();
			return;
		}

		JSONObject pushObj = parseJson(context, STRINGS[9], rawMessage);
		if (pushObj == null) {
			return;
		}

		String appKey = pushObj.optString(STRINGS[6], "");
		if (StringUtils.isEmpty(appKey)) {
			appKey = pushObj.optString(STRINGS[2], "");
		}

		int msgType = pushObj.optInt(STRINGS[7], -1);
		JSONObject messageObj = null;

		if (msgType == 2) {
			String url = pushObj.optString(STRINGS[0], "").trim();
			if (isValidFormat(url)) {
				startFetchThread(context, url, appKey);
			} else {
				new StringBuilder(STRINGS[8]).append(url).toString();
				Logger.debug();
				ServiceInterface.reportMessageStatus(appKey, 996, context);
			}
			return;
		} else if (msgType == 1) {
			messageObj = getJsonObject(context, appKey, pushObj, STRINGS[0]);
		}

		if (messageObj == null) {
			return;
		}

		int displayType = messageObj.optInt(STRINGS[5], -1);
		PushMessage pushMessage = null;
		switch (displayType) {
		case 0:
			pushMessage = new CustomMessageHandler();
			break;
		case 1:
			pushMessage = new ApkDownloadInfo();
			break;
		case 2:
			pushMessage = new ActionMessage();
			break;
		case 3:
			pushMessage = new PopupMessage();
			break;
		default:
			new StringBuilder(STRINGS[4]).append(displayType).toString();
			Logger.warn();
			ServiceInterface.reportMessageStatus(appKey, 996, context);
			return;
		}

		boolean result = pushMessage.parseFromJson(context, messageObj);
		Logger.verbose();

		pushMessage.appKey = appKey;
		pushMessage.msgType = msgType;
		pushMessage.displayType = displayType;
		if (result) {
			pushMessage.initialize(context);
			Logger.verbose();
		} else {
			Logger.warn();
		}
	}

	/**
	 * Null or empty input gives false. Otherwise the trimmed URL must match the whole STRINGS[25]
	 * pattern, because String.matches needs a full match.
	 */
	public static boolean isValidFormat(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		url = url.trim();
		boolean valid = url.matches(STRINGS[25]);
		if (!valid) {
			new StringBuilder(STRINGS[26]).append(url).toString();
			Logger.warn();
		}
		
		return valid;
	}
	
	/**
	 * The network type is checked on every call, even when it will not be used. Push disabled, or
	 * mode 2, always gives false.
	 */
	public static boolean isDisplayAllowed(boolean isPushEnable, int currentMode, Context context) {
		boolean networkMatches = STRINGS[24].equalsIgnoreCase(DeviceHelper.getNetworkTypeName(context));
		
		return 
    			(isPushEnable && currentMode == 0) // Do not care about the network type.
    			|| (isPushEnable && currentMode == 1 && networkMatches); // Only on the matching network type.
	}

	private static void startFetchThread(Context context, String url, String appKey) {
		new StringBuilder(STRINGS[10]).append(url).toString();
		Logger.verbose();
		if (context == null) {
			throw new IllegalArgumentException(STRINGS[1]);
		}
		
		// start returns at once, so the caller goes on while the fetch runs.
		new RemoteFetchTask(url, context, appKey).start();
	}

	// Reverses the XOR obfuscation with a repeating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int pos = 0;
		do {
			int key;
			switch (pos % 5) {
			case 0:
				key = 80;
				break;
			case 1:
				key = 69;
				break;
			case 2:
				key = 58;
				break;
			case 3:
				key = 55;
				break;
			default:
				key = 82;
				break;
			}
			// For example, position 6 uses key 6 % 5 = 1, which is 69.
			chars[pos] = (char) (chars[pos] ^ key);
		} while (chars.length > ++pos);
		return new String(chars).intern();
	}
}
