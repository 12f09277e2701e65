package common;

import android.os.Handler;
import android.os.Message;

import com.DORLAVIO.biaori.activity.LessonActivity;
import com.DORLAVIO.biaori.mid.activity.MiddleLessonActivity;

import app.download.AppUtils;

/**
 * Once LessonLoader has made the pages, sets up the lesson screen's pager and closes the loading
 * message.
 */
public class LessonHandler extends Handler {

	private final Runnable setup;

	/**
	 * The Handler is bound to the creating thread's looper, so it must be created on the main
	 * thread for setup to run there.
	 */
	public LessonHandler(final LessonActivity activity) {
		setup = new Runnable() {
			@Override
			public void run() {
				LessonActivity.initPager(activity);
			}
		};
	}

	public LessonHandler(final MiddleLessonActivity activity) {
		setup = new Runnable() {
			@Override
			public void run() {
				MiddleLessonActivity.setupContent(activity);
			}
		};
	}

	@Override
	public void handleMessage(Message msg) {
		// Setup runs first, so the pager exists by the time the loading message closes.
		setup.run();
		AppUtils.dismissProgress();
	}
}
