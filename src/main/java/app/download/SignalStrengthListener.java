package app.download;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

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
		// Type 2 reads the CDMA dBm value directly; any other type leaves the stored value
		// unchanged.
		if (owner.phoneType ==  2) {
			SignalMonitor.signalDbm = signalstrength.getCdmaDbm();
		}
		if (owner.phoneType ==  1) {
			// convert the GSM ASU value to dBm
			SignalMonitor.signalDbm = 2 * signalstrength.getGsmSignalStrength() - 113;
		}
		// stop listening after the first reading
		if (owner.telephonyManager != null) {
			// Passing 0 unregisters the listener, so only one reading is taken.
			owner.telephonyManager.listen(owner.phoneStateListener, 0);
		}
	}
}
