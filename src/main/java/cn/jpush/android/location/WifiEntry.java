/*
 * Immutable record of one access point, holding its BSSID, signal level and SSID, built either
 * from the current connection or from a scan result. toJson writes it out, and compareTo orders
 * entries from strongest signal to weakest. equals and hashCode combine BSSID and level, so one
 * BSSID seen at two levels counts as two distinct entries.
 */
package cn.jpush.android.location;

import android.net.wifi.ScanResult;

import cn.jpush.android.cache.Logger;

import org.json.JSONObject;

public final class WifiEntry implements Comparable {
	public final int rssi;
	final WifiHelper owner;
	public final String ssid;
	public final String bssid;
	private static final String[] entryKeys;

	// Decodes the string table
	static {
		// Fills four slots in order with masks 75, 17, 66, 13 and 35.
		String[] decoded = new String[4];
		int index = 0;
		String encoded = "";
		int step = -1;
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			do {
				char ch = chars[pos];
				int mask;
				switch (pos % 5) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 13;
					break;
				default:
					mask = 35;
					break;
				}
				chars[pos] = (char) (ch ^ mask);
			} while (length > ++pos);
			String value = new String(chars).intern();
			switch (step) {
			case 0:
				decoded[index] = value;
				index = 2;
				encoded = "";
				step = 1;
				continue;
			case 1:
				decoded[index] = value;
				index = 3;
				encoded = "";
				step = 2;
				continue;
			case 2:
				decoded[index] = value;
				entryKeys = decoded;
				break;
			default:
				decoded[index] = value;
				index = 1;
				encoded = "";
				step = 0;
				continue;
			}
			break;
		}
	}

	public WifiEntry(WifiHelper owner, String bssid, int rssi, String ssid) {
		this.owner = owner;
		this.bssid = bssid;
		this.rssi = rssi;
		this.ssid = ssid;
	}

	public WifiEntry(WifiHelper owner, ScanResult wifiInfo) {
		this.owner = owner;
		this.bssid = wifiInfo.BSSID;
		this.rssi = wifiInfo.level;
		this.ssid = wifiInfo.SSID;
	}

	/**
	 * Writes BSSID, level and SSID under slots 2, 0 and 1, plus slot 3 fixed at 0. If a put
	 * throws, the error is logged and the partly filled object is returned.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {

			json.put(entryKeys[2], this.bssid);
			json.put(entryKeys[0], this.rssi);

			json.put(entryKeys[1], this.ssid);
			json.put(entryKeys[3], 0);
		} catch (Exception e) {
			Logger.error();
		}
		return json;
	}

	@Override
	public final int compareTo(Object another) {
		// Descending by rssi. For example, with this at -40 and another at -70, the result is -70
		// - (-40) = -30, so the -40 entry sorts first.
		return ((WifiEntry) another).rssi - this.rssi;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;
		if ((obj instanceof WifiEntry)) {
			WifiEntry entry = (WifiEntry) obj;
			// bssid must be non-null for equals and hashCode.
			return (entry.rssi == this.rssi) && (entry.bssid.equals(this.bssid));
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.rssi ^ this.bssid.hashCode();
	}
}
