package app.download;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

class SignalStrengthListener extends PhoneStateListener
{

	final SignalMonitor owner;

	SignalStrengthListener(SignalMonitor monitor) {
		super();
		owner = monitor;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalstrength) {
		super.onSignalStrengthsChanged(signalstrength);
		// A CDMA phone reads the CDMA dBm value directly; any other type leaves the stored value
		// unchanged.
		if (owner.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
			SignalMonitor.signalDbm = signalstrength.getCdmaDbm();
		}
		if (owner.phoneType == TelephonyManager.PHONE_TYPE_GSM) {
			// convert the GSM ASU value to dBm
			SignalMonitor.signalDbm = 2 * signalstrength.getGsmSignalStrength() - 113;
		}
		// stop listening after the first reading
		if (owner.telephonyManager != null) {
			// LISTEN_NONE unregisters the listener, so only one reading is taken.
			owner.telephonyManager.listen(owner.phoneStateListener, LISTEN_NONE);
		}
	}
}
