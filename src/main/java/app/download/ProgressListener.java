package app.download;

import android.widget.SeekBar;

/**
 * The player's seek bar: where the user lets go, playback moves to and goes on from. It does not
 * cut into a line that a tap is playing.
 */
class ProgressListener implements SeekBar.OnSeekBarChangeListener {
	final BasePlayFragment owner;

	ProgressListener(BasePlayFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Without a player there is nothing to seek. While a tapped line plays, the bar's release
		// is ignored.
		if (owner.player == null || owner.playMode == BasePlayFragment.PlayMode.PLAY_BY_ITEM_CLICK) {
			return;
		}
		// Computed in long to avoid overflow: progress 800 times a duration of 3,000,000 ms is
		// 2.4e9, beyond int. Divided by a max of 1000, that gives 2,400,000 ms. The bar's max must
		// be positive.
		int position = (int) ((long) seekBar.getProgress() * owner.player.getDuration() / seekBar.getMax());
		owner.player.seekTo(position);
		owner.showCurrentTime(position);
		// From now on, playback counts as continuous rather than a single line.
		owner.playMode = BasePlayFragment.PlayMode.PLAY_BY_SEEKBAR_BUTTON;
	}
}
