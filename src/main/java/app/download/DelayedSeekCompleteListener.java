/*
 * When the player reports that its seek is done, playback starts at once and a Runnable posted for
 * duration ms later pauses it and passes target and extras to
 * PlayerService.PlayerBinder.deliverCallback.
 */
package app.download;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import com.DORLAVIO.biaori.service.PlayerService;

/**
 * Plays from the position PlayerService has sought to for the given time, then pauses and runs
 * the caller's callback.
 */
public class DelayedSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

	private final PlayerService.PlayerBinder service;
	private final PlayerService.PlayCallback target;
	private final Bundle extras;
	/**
	 * Milliseconds, as postDelayed takes them: 3000 gives three seconds of sound before the pause.
	 */
	private final int duration;

	public DelayedSeekCompleteListener(PlayerService.PlayerBinder service,
			PlayerService.PlayCallback target, Bundle extras, int duration) {
		this.service = service;
		this.target = target;
		this.extras = extras;
		this.duration = duration;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mp.start();
		// new Handler() binds to the looper of the thread running onSeekComplete, so the pause and
		// the callback run on that same thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				service.pause();
				PlayerService.PlayerBinder.deliverCallback(service, target, extras);
			}
		}, duration);
	}
}
