/*
 * Drives the message-based scan round for its LocationScanner. Message 10 decides whether the cell
 * environment calls for a scan. Messages 1 and 2 sample cell JSON every 600 ms while the state is
 * 2, keeping one sample. Message 5 stops polling, sets the state to 3, and hands the kept cells
 * and the current Wi-Fi list to the owner.
 */
package cn.jpush.android.location;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.cache.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class ScanHandler extends Handler {
	LocationScanner owner;
	/**
	 * Reset to Float.MIN_VALUE and then set to a fixed constant, so only the first non-null sample
	 * after each reset is kept; later samples fail the greater-than test.
	 */
	private float bestScore;
	private JSONArray bestCells;

	private static final String[] handlerKeys;

	// Decodes the string table
	static {
		// The same decoding scheme, filling six slots in order with masks 89, 45, 75, 120 and 65.
		String[] decoded = new String[6];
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
					mask = 89;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 120;
					break;
				default:
					mask = 65;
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
				index = 4;
				encoded = "";
				step = 3;
				continue;
			case 3:
				decoded[index] = value;
				index = 5;
				encoded = "";
				step = 4;
				continue;
			case 4:
				decoded[index] = value;
				handlerKeys = decoded;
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

	@Override
	public final void handleMessage(Message msg) {
		// Drops messages once stop or a replacement has detached this handler from its owner.
		if (this.owner.handler != this)
			return;
		switch (msg.what) {
		case 10:
			// Message 10 only acts in state 1 and while the owner is not busy.
			if (this.owner.state == 1) {
				if (this.owner.busy)
					return;
				if (!this.owner.cellHelper.isGsm()) {
					// On the non-GSM path, a base-station id that differs from the stored
					// signature leads to a retry after retryDelayMs (15000 by default) with no
					// scan; a matching id goes on to scheduleScan.
					if (this.owner.cellSignature != this.owner.cellHelper.getBaseStationId()) {
						sendEmptyMessageDelayed(10, LocationScanner.retryDelayMs);
						return;
					}
				} else {
					// With no stored cell ids the message ends here and schedules no retry.
					if((null==this.owner.cellIds) || (0 == this.owner.cellIds.length))
						return;
					int[] neighborCellIds = this.owner.cellHelper.getNeighborCids();
					if ((null != neighborCellIds) && (0 != neighborCellIds.length)) {
						// When the first ids match, a retry is queued and this branch never
						// reaches scheduleScan. It returns when the ids differ more than they are
						// shared, and breaks otherwise. For example, {a,b,c} against {a,d,e}
						// shares 1 and differs by 2+2=4, so it returns; {a,b,c} against {a,b,d}
						// shares 2 and differs by 2, so it breaks.
						if(neighborCellIds[0] == this.owner.cellIds[0]){
							sendEmptyMessageDelayed(10, LocationScanner.retryDelayMs);
							List<Integer> before = new ArrayList<Integer>(this.owner.cellIds.length/2);
							List<Integer> after = new ArrayList<Integer>(neighborCellIds.length/2);
				
							int count = this.owner.cellIds.length;
							// Only even indexes are compared, taking the first value of each
							// stored pair.
							for (int i = 0; i < count; i+=2) { 
								before.add(this.owner.cellIds[i]);
							}
							
							for(int i=0;i<neighborCellIds.length;i+=2){
								after.add(neighborCellIds[i]);
							}
							
							int sharedCount = 0;
							for(Integer item:before){
								if(after.contains(item)){
									sharedCount++;
								}
							}
							
							if((before.size() - sharedCount) + (after.size() - sharedCount) > sharedCount){
								if (LocationScanner.debugMode) {
									StringBuilder buf = new StringBuilder().append(before.size()-sharedCount);
									buf.append(handlerKeys[5]);
									buf.append(after.size()-sharedCount);
									buf.append(handlerKeys[4]);
									buf.append(sharedCount);
									buf.toString();
				
									Logger.debug();
									
									Toast.makeText(this.owner.context, buf.toString(), Toast.LENGTH_SHORT).show();
								}
								return;
							}
							break;
						}
						// The first ids differ, so after the optional debug toast the scan is
						// scheduled.
						if (LocationScanner.debugMode) {
							handlerKeys[3].toString();
							Logger.debug();
							Toast.makeText(this.owner.context, handlerKeys[3], Toast.LENGTH_SHORT).show();
						}
					}
				}
				this.owner.scheduleScan();
			}

      
			break;
		// Falls through into case 2, so a reset is followed at once by the first sample.
		case 1:
			this.bestCells = null;
			this.bestScore = Float.MIN_VALUE;
		case 2:
			if (this.owner.state != 2)
				return;
			JSONArray cells = this.owner.cellHelper.getCellsJson();
			this.owner.cellHelper.getCellAccuracy();
			if ((cells != null) && (1.0653532E09F > this.bestScore)) {
				this.bestCells = cells;
				this.bestScore = 1.0653532E09F;
			}
			// Reschedules itself every 600 ms until message 5 removes the pending message 2.
			sendEmptyMessageDelayed(2, 600L);
			break;
		case 5:
			// A message 5 arriving after the round has ended finds the state at 3 and does
			// nothing.
			if (this.owner.state != 2)
				return;
			removeMessages(2);

			// Cancels both the sampling loop and any pending retry of message 10.
			removeMessages(10);

			this.owner.state = 3;

			if (this.owner.cellHelper.isGsm()) {
				this.owner.cellHelper.getNeighborCids();
			}

			this.owner.cellHelper.getBaseStationId(); 
			
			// Slot 0 holds cells and slot 1 holds Wi-Fi. A null slot leaves the owner's existing
			// value unchanged.
			JSONArray[] jsonInformation = new JSONArray[2];
			if (this.owner.wifiHelper.isWifiEnabled()) {
				jsonInformation[1] = this.owner.wifiHelper.getWifiJson();
			}
			jsonInformation[0] = this.bestCells;

			if (jsonInformation[0] != null) {
				new StringBuilder(handlerKeys[2]).append(
						jsonInformation[0].toString())
						.toString();
				Logger.info();

				this.owner.setCachedCells(jsonInformation[0]);
			}
			if (jsonInformation[1] != null) {
				new StringBuilder(handlerKeys[1]).append(
						jsonInformation[1].toString())
						.toString();
				Logger.info();

				this.owner.setWifiScans(jsonInformation[1]);
			}
			if (LocationScanner.debugMode) {
				handlerKeys[0].toString();
				Logger.debug();
				Toast.makeText(this.owner.context, handlerKeys[0], Toast.LENGTH_SHORT).show();
			}
		}
	}
}
