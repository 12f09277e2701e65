/*
 * Holds the exercise adapter and one image name. A tap builds an intent for ImageDetailsActivity
 * carrying that name, the adapter's lesson folder and the SDCARD source type, and starts it from
 * the adapter's context.
 */
package app.download;

import android.content.Intent;
import android.view.View;

import com.DORLAVIO.biaori.activity.ImageDetailsActivity;
import com.DORLAVIO.biaori.adapter.LessonExerciseQuestionListAdapter;

/**
 * Opens a picture of an exercise full screen.
 */
public class ImageClickListener implements View.OnClickListener {
	/**
	 * The adapter supplies both the context that starts the screen and the lesson folder, read at
	 * tap time.
	 */
	final LessonExerciseQuestionListAdapter adapter;
	final String name;

	public ImageClickListener(LessonExerciseQuestionListAdapter adapter, String name) {
		this.adapter = adapter;
		this.name = name;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, ImageDetailsActivity.class);
		intent.putExtra(ImageDetailsActivity.INTENT_KEY_IMAGE_PATH, name);
		intent.putExtra(ImageDetailsActivity.INTENT_KEY_SD_IMAGE_PATH, adapter.lessonFolder);
		intent.putExtra(ImageDetailsActivity.INTENT_KEY_IMAGE_FORM, ImageDetailsActivity.ImageFormType.SDCARD);
		adapter.context.startActivity(intent);
	}
}
