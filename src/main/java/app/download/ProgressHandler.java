package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Ends a line played by a tap once ProgressTimerTask reports that its span has played; what is the
 * line's position. Reports that come after the line was already ended are ignored.
 */
class ProgressHandler extends Handler {
	final BasePlayFragment owner;

	ProgressHandler(BasePlayFragment owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// A stale report arrives after another mode has taken over, so the playback going on is
		// not paused.
		if (owner.getPlayMode() != BasePlayFragment.PlayMode.PLAY_BY_ITEM_CLICK) {
			return;
		}
		owner.pausePlayback();
		// msg.what carries the line's position.
		owner.onSegmentDone(msg.what);
	}
}
