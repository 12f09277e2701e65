/*
 * Forwards a MediaPlayer completion to PlayerService: it holds the binder, the callback and its
 * extras from construction and passes all three to PlayerBinder.deliverCallback when playback
 * ends, after logging the event.
 */
package app.download;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.DORLAVIO.biaori.service.PlayerService;

/**
 * Runs the caller's callback when PlayerService's sound has played to its end.
 */
public class CompletionListener implements MediaPlayer.OnCompletionListener {

	private final PlayerService.PlayerBinder service;
	private final PlayerService.PlayCallback target;
	private final Bundle extras;

	public CompletionListener(PlayerService.PlayerBinder service,
			PlayerService.PlayCallback target, Bundle extras) {
		this.service = service;
		this.target = target;
		this.extras = extras;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.log("mp completion");
		PlayerService.PlayerBinder.deliverCallback(service, target, extras);
	}
}
