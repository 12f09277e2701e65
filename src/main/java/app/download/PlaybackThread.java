package app.download;

/**
 * Runs while the page is resumed: every 200 ms it asks the page's UI handler to show where
 * playback is.
 */
class PlaybackThread extends Thread {
	final BasePlayFragment owner;

	PlaybackThread(BasePlayFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				// An interrupt during sleep throws and ends the thread; between sleeps, the loop
				// test catches it.
				Thread.sleep(200);
				if (owner.playing) {
					owner.uiHandler.sendEmptyMessage(0);
				}
			}
		} catch (InterruptedException e) {
			// onPause ends the thread
		}
	}
}
