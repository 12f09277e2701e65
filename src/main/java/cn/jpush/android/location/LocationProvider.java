/*
 * Wraps the platform LocationManager so one object can start, stop and read location fixes.
 * startUpdates picks the best enabled provider for fine accuracy at low power, seeds state from
 * that provider's last known fix, and registers a listener for further fixes. Every fix passed to
 * updateLocation stores latitude, longitude, the time it was accepted and a formatted text.
 * stopUpdates removes the same listener, so each startUpdates call should be paired with a later
 * stopUpdates.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import cn.jpush.android.cache.Logger;

public final class LocationProvider {
	
	public double latitude;       // 纬度
	public double longitude;	  // 经度
	
	private Location lastLocation;
	private Context context;
	private LocationManager locationManager;
	
	private String locationText;  // 位置信息

	/**
	 * Wall-clock milliseconds at which updateLocation last accepted a fix, not the fix's own
	 * timestamp.
	 */
	private long locationTime;

	/**
	 * A single listener instance, so that removeUpdates in stopUpdates matches the one registered
	 * in startUpdates.
	 */
	private final LocationListener locationListener = new LocationUpdater(this);
	
	private static final String[] locationKeys;

	// Decodes the string table
	static {
		String[] decoded = new String[3];
		int index = 0;
		String encoded = "";
		int step = -1;
		// The step variable sets the slot order: the default case fills slot 0, step 0 fills slot
		// 1, and step 1 fills slot 2 and publishes the array. Each character is XORed with a mask
		// chosen by its position mod 5.
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			do {
				char ch = chars[pos];
				int mask;
				switch (pos % 5) {
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 126;
					break;
				default:
					mask = 113;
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
				locationKeys = decoded;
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
	
	public LocationProvider(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) this.context.getSystemService(locationKeys[2]);
	}
	
	/*
	 * 启动定位
	 * */
	public final void startUpdates() {
		// 开启定位
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度
		criteria.setAltitudeRequired(false);//不要求海拔
		criteria.setBearingRequired(false);//不要求方位
		criteria.setCostAllowed(true);//允许有花费
		criteria.setPowerRequirement(Criteria.POWER_LOW); //低功耗
		// With enabledOnly set to true, only providers that are currently enabled are considered.
		String bestProvider = locationManager.getBestProvider(criteria, true);
		lastLocation = locationManager.getLastKnownLocation(bestProvider);//得到的是上一次定位信息
		if (lastLocation != null) {
			// Seeds the text and time at once, so readers see a value before the first listener
			// callback.
			updateLocation(lastLocation);
		}
		// Asks for updates at most every 2000 ms and only after a move of 10 m.
		locationManager.requestLocationUpdates(bestProvider, 2000, 10, locationListener);//2秒进行一次定位
	}
	
	
	/*
	 * 停止定位 
	 *  */	
	public final void stopUpdates() {

		locationManager.removeUpdates(locationListener);
	}
	
	/**
	 * 获取位置信息
	 */
	public final String getLocationText() {
		return locationText;
	}
	
	public final long getLocationTime(){
		return locationTime;
	}
	
	/**
	 * A null location leaves latitude and longitude unchanged and sets the text to empty. If
	 * formatting throws, the coordinates and time are already updated, but the text becomes empty.
	 */
	final void updateLocation(Location location) {
		
		if (location != null) {
			try {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				this.locationTime = System.currentTimeMillis();
				// The pattern in slot 1 receives five values in this order: latitude, longitude,
				// altitude, bearing, accuracy.
				locationText = String.format(locationKeys[1],
						latitude, longitude,
						location.getAltitude(), location.getBearing(),
						location.getAccuracy());
			} catch (Exception e) {
				e.getMessage();
				Logger.warn();
				locationText = "";
			}
		} else {
			locationText = "";
		}
	}

	public final boolean isProviderEnabled() {
		// Checks the provider named in slot 0, which can differ from the provider chosen in
		// startUpdates.
		return this.locationManager.isProviderEnabled(locationKeys[0]);
	}
	

}
