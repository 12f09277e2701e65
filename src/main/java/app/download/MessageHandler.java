package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

/**
 * Loads the audio of an exercise title on the main thread; msg.obj is its path in the lesson
 * folder.
 */
class MessageHandler extends Handler {
	final LessonExerciseFragment fragment;

	MessageHandler(LessonExerciseFragment fragment) {
		// Bound to the main looper, so a message sent from any thread loads the audio on the UI
		// thread.
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		fragment.bindAndLoad(null, fragment.jsonUrl + File.separator + msg.obj,
				BasePlayFragment.FileSource.FILE_SDCARD);
	}
}
