package app.download;

import android.os.Handler;
import android.os.Message;

/**
 * Takes the question view's headset taps to the exercise page: what 0 plays the item's audio, 1
 * stops it.
 */
class QuestionHandler extends Handler {
	final ExerciseFragment owner;

	/**
	 * Uses the looper of the thread that creates it, so messages are handled on that thread.
	 */
	QuestionHandler(ExerciseFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.playSegment(msg.what);
	}
}
