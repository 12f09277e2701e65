package app.download;

import android.content.Context;
import android.media.MediaPlayer;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.service.PlayerService;

/**
 * Tells the user that PlayerService's sound could not be played. It returns false, so the player
 * then reports completion and the caller's callback runs.
 */
public class PlayErrorListener implements MediaPlayer.OnErrorListener {

	private final Context context;

	public PlayErrorListener(PlayerService.PlayerBinder service, Context context) {
		this.context = context;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.log("mp error " + what + " " + extra);
		ToastHelper.showToast(context, context.getString(R.string.player_error));
		// Returning true instead would suppress the completion report, and the caller's callback
		// would never run.
		return false;
	}
}
