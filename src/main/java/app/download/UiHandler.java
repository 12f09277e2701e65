package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Has the page's player report its position on the main thread (sent by PlaybackThread).
 */
class UiHandler extends Handler {
	final BasePlayFragment owner;

	UiHandler(BasePlayFragment owner) {
		// Uses the main looper whatever thread builds it, so positions are reported on the UI
		// thread.
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages are ignored once the page has no player.
		if (owner.player != null) {
			owner.player.notifyPosition();
		}
	}
}
