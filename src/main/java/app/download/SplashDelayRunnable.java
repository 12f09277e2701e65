package app.download;

import com.DORLAVIO.biaori.activity.SplashActivity;

/**
 * Ends the splash's delay and lets it go on.
 */
public class SplashDelayRunnable implements Runnable {

	private final SplashActivity activity;

	public SplashDelayRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The flag is set first, so callProceed runs with the delay already done.
		SplashActivity.setDelayDone(activity, true);
		SplashActivity.callProceed(activity);
	}
}
