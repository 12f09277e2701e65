/*
 * Handles Wi-Fi broadcasts for a LocationScanner. In continuous mode, with all permissions granted
 * and state 2, a scan-results action reschedules message 5; a change to enabled, when the scanner
 * itself turned Wi-Fi on, sets locationReady and clears busy. Otherwise, an intent whose state
 * extra reads enabled starts a scan, polls for results for up to 10 seconds, stores the Wi-Fi
 * JSON, unregisters, and calls onScanFinished when the round is not continuous.
 */
package cn.jpush.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.jpush.android.cache.Logger;

import java.util.List;

final class WifiScanReceiver extends BroadcastReceiver {
	final LocationScanner owner;
	private static final String[] receiverKeys;

	// Decodes the string table
	static {
		// Fills three slots in order with masks 58, 70, 83, 30 and 42.
		String[] decoded = new String[3];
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
					mask = 58;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 30;
					break;
				default:
					mask = 42;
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
				receiverKeys = decoded;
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

	private WifiScanReceiver(LocationScanner owner) {
		this.owner = owner;
	}

	/**
	 * The byte argument only selects this package-visible constructor.
	 */
	WifiScanReceiver(LocationScanner owner, byte unused) {
		this(owner);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ((this.owner.continuous)
				&& (LocationScanner.hasRequiredPermissions(this.owner.context))) {
			if (this.owner.state != 2)
				return;
			String action = intent.getAction();
			if (receiverKeys[2].equals(action)) {
				// Replaces any pending message 5, such as scheduleScan's 8000 ms fallback. If more
				// than 4000 ms have passed since scanStartTime it waits another 4000 ms: results
				// arriving 5 s after the start end the round at about 9 s. Sooner results end it
				// at once.
				this.owner.handler.removeMessages(5);
				if (System.currentTimeMillis() - this.owner.scanStartTime > 4000L) {
					this.owner.handler.sendEmptyMessageDelayed(5, 4000L);
				} else
					this.owner.handler.sendEmptyMessage(5);
			} else if (!this.owner.wifiEnabledByUs)
				return;
			else {
				action = intent.getAction();
				if (receiverKeys[0].equals(action)) {
					int wifiState = intent.getIntExtra(receiverKeys[1],
							WifiManager.WIFI_STATE_UNKNOWN);
					if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
						this.owner.locationReady = true;
						this.owner.busy = false;
						Logger.debug();
					}
				}
			}
		} else {
			int wifiState = intent.getIntExtra(receiverKeys[1],
					WifiManager.WIFI_STATE_UNKNOWN);
			if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				boolean transmitting = this.owner.wifiHelper.getWifiManager()
						.startScan();
				long t = System.currentTimeMillis();
				List<ScanResult> scans = null;
				// Polls getScanResults on the receiving thread without sleeping, until results
				// appear or 10000 ms pass after startScan.
				while (transmitting) {
					try {
						wifiState = intent.getIntExtra(receiverKeys[1],
								WifiManager.WIFI_STATE_UNKNOWN);
						if (wifiState != WifiManager.WIFI_STATE_ENABLED)
							return;
						scans = this.owner.wifiHelper.getWifiManager()
								.getScanResults();
						if (scans == null || scans.size() == 0) {
							// 10秒后仍未收集到wifi信息，退出监听，继续定位其他信息
							if(System.currentTimeMillis()-t > 10000){
								// On timeout it stores whatever getWifiJson returns, which may be
								// only the connected network or nothing at all.
								this.owner.wifiScans = this.owner.wifiHelper.getWifiJson();
								this.owner.context.unregisterReceiver(this.owner.receiver);
								if (!this.owner.continuous) {
									this.owner.onScanFinished();
								}
								return;
							}
							continue;
						}
					} catch (Exception e) {
						Logger.error();
						return;
					}
					// Ends the loop after the first non-empty result.
					transmitting = false;
					this.owner.wifiScans = this.owner.wifiHelper
							.getWifiJson();
					this.owner.context.unregisterReceiver(this.owner.receiver);
					if (!this.owner.continuous) {
						this.owner.onScanFinished();
					}
				}
				
				
			}
		}
	}
}
