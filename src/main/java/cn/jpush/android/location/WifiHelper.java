/*
 * Wraps a WifiManager obtained through a decoded service name. It reports whether Wi-Fi is
 * enabled, and turns the connected network plus the latest scan results into a JSON array of
 * WifiEntry objects, with the connected network first.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.jpush.android.cache.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class WifiHelper {
	private WifiManager wifiManager;

	private static final String wifiServiceName;

	// Decodes the service name
	static {
		// Decodes a single string with masks 31, 12, 111, 1 and 29, cycling by position mod 5.
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;
		while (true) {
			char ch = chars[pos];
			int mask;
			switch (pos % 5) {
			case 0:
				mask = 31;
				break;
			case 1:
				mask = 12;
				break;
			case 2:
				mask = 111;
				break;
			case 3:
				mask = 1;
				break;
			default:
				mask = 29;
				break;
			}
			chars[pos] = (char) (ch ^ mask);
			if (length <= ++pos) {
				wifiServiceName = new String(chars).intern();
				break;
			}
		}
	}

	public WifiHelper(Context context) {
		this.wifiManager = ((WifiManager) context
				.getSystemService(wifiServiceName));
	}

	/**
	 * Returns an empty list when Wi-Fi is off. Scan results are de-duplicated only against the
	 * connected BSSID: if X is connected and the scan holds X and Y, the result is [X from the
	 * connection, Y].
	 */
	private List<WifiEntry> collectWifiEntries() {

		if (!isWifiEnabled())
			return new ArrayList<WifiEntry>();
		WifiEntry currentEntry = null;
		WifiInfo currentWifi = this.wifiManager.getConnectionInfo();
		// The connected network's entry uses the connection's rssi rather than the scan's.
		if (currentWifi != null)
			currentEntry = new WifiEntry(this, currentWifi.getBSSID(),
					currentWifi.getRssi(), currentWifi.getSSID());
		ArrayList<WifiEntry> results = new ArrayList<WifiEntry>();
		if (currentEntry != null)
			results.add(currentEntry);
		List<ScanResult> res = this.wifiManager.getScanResults();
		if ((res != null) && (res.size() > 0)) {
			for (ScanResult item : res) {
				WifiEntry newEntry = new WifiEntry(this, item);
				if (currentEntry == null || !newEntry.bssid.equals(currentEntry.bssid)) {
					results.add(newEntry);
				}
			}
		}
		return results;
	}

	/**
	 * Any exception from the manager is reported as Wi-Fi being disabled.
	 */
	public final boolean isWifiEnabled() {
		try {
			return this.wifiManager.isWifiEnabled();
		} catch (Exception e) {
			Logger.error();
		}
		return false;
	}

	public final WifiManager getWifiManager() {
		return this.wifiManager;
	}

	/**
	 * Never returns null. If an exception occurs, the array holds the entries added before it.
	 */
	public final JSONArray getWifiJson() {

		JSONArray array = new JSONArray();
		try { 
			List<WifiEntry> wifiEntry = collectWifiEntries();

			for (WifiEntry item : wifiEntry) {
				array.put(item.toJson());
			}

		} catch (Exception e) {
			Logger.error();
		}

		return array;
	}

}
