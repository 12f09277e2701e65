/*
 * Releases the MediaPlayer when playback completes, so it can't be started again.
 */
package app.download;

import android.media.MediaPlayer;

final class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public final void onCompletion(final MediaPlayer mediaPlayer) {
		mediaPlayer.release();
	}

}
