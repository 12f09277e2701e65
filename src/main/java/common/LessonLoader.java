package common;

import android.os.Handler;

import com.DORLAVIO.biaori.activity.LessonActivity;
import com.DORLAVIO.biaori.mid.activity.MiddleLessonActivity;

/**
 * Makes a lesson screen's pages away from the main thread, then tells the screen's handler, which
 * sets up the pager.
 */
public class LessonLoader extends Thread {

	private final Runnable loading;
	private final Handler handler;

	public LessonLoader(final LessonActivity activity) {
		this(new Runnable() {
			@Override
			public void run() {
				// Runs on this loader thread, not on the main one.
				activity.createFragments();
			}
		}, LessonActivity.getHandler(activity));
	}

	public LessonLoader(final MiddleLessonActivity activity) {
		this(new Runnable() {
			@Override
			public void run() {
				activity.buildFragments();
			}
		}, MiddleLessonActivity.getHandler(activity));
	}

	private LessonLoader(Runnable loading, Handler handler) {
		this.loading = loading;
		this.handler = handler;
	}

	@Override
	public void run() {
		loading.run();
		// Sent only after the pages exist; if loading throws, no message is sent and the loading
		// message stays.
		handler.sendEmptyMessage(0);
	}
}
