package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for Umeng's feedback SDK: the members the app calls. There is no feedback service, so
 * the feedback screen is a notice that says so.
 */
public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "Feedback (stand-in: no feedback service)", Toast.LENGTH_SHORT).show();
	}
}
