package app.download;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * The lesson pages' player: a MediaPlayer that is prepared at once when its data source is set,
 * and that reports its duration, position, completion and stops to one listener. Before a source
 * is prepared it plays nothing and reports 0.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {

	public interface Listener {
		void onDurationChanged(int duration);

		void onPositionChanged(int position, int duration);

		void onCompletion();

		void onStop();
	}

	/**
	 * One player for this object's life; after release it cannot be used again.
	 */
	private final MediaPlayer player = new MediaPlayer();
	/** Stops come from timer threads; the listener hears of them on the main thread. */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Listener listener;
	private boolean prepared = false;

	public AudioPlayer() {
		player.setOnCompletionListener(this);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Set the listener first: the duration is reported only to a listener present when preparing
	 * ends.
	 */
	public void setDataSource(AssetFileDescriptor afd) {
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			prepare();
		} catch (IOException e) {
			Logger.error("AudioPlayer", e.toString());
		}
	}

	public void setDataSource(File file) {
		try {
			player.setDataSource(file.getPath());
			prepare();
		} catch (IOException e) {
			Logger.error("AudioPlayer", e.toString());
		}
	}

	private void prepare() throws IOException {
		// Synchronous: returns only once the source is ready, so getDuration is valid right after.
		player.prepare();
		prepared = true;
		if (listener != null) {
			listener.onDurationChanged(getDuration());
		}
	}

	public void play() {
		if (prepared) {
			player.start();
		}
	}

	public void pause() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
	}

	/** Ends the current playing; the player stays prepared and can play again. */
	public void stop() {
		// The pause happens at once on the calling thread; only the onStop report is posted.
		pause();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStop();
				}
			}
		});
	}

	public void release() {
		// Cleared first, so later calls play nothing and report 0 instead of reaching the released
		// player.
		prepared = false;
		player.release();
	}

	public void seekTo(int msec) {
		if (prepared) {
			player.seekTo(msec);
		}
	}

	public void setLooping(boolean looping) {
		player.setLooping(looping);
	}

	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	/** Tells the listener where playback is now. */
	void notifyPosition() {
		// Reports only while playing; when paused or stopped nothing is sent.
		if (listener != null && prepared && player.isPlaying()) {
			listener.onPositionChanged(getCurrentPosition(), getDuration());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onCompletion();
		}
	}
}
