/*
 * The view is its own Runnable: each run shows the current frame, steps the index and posts itself
 * again after FRAME_MS. start removes any pending post first, so calling it twice leaves one
 * chain. setImageIds must come before start; an empty array throws.
 */
package app.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its images one after another, over and over, between start and stop.
 */
public class FrameAnimationView extends ImageView implements Runnable {

	private static final int FRAME_MS = 200;

	private int[] imageIds;
	private int frame;

	public FrameAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageIds(int[] imageIds) {
		this.imageIds = imageIds;
		setImageResource(imageIds[0]);
	}

	public void start() {
		stop();
		frame = 0;
		run();
	}

	public void stop() {
		removeCallbacks(this);
	}

	@Override
	public void run() {
		setImageResource(imageIds[frame]);
		// With three ids the frames go 0, 1, 2, 0 and so on.
		frame = (frame + 1) % imageIds.length;
		postDelayed(this, FRAME_MS);
	}
}
