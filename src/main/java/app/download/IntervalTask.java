/*
 * Timer task that, under the owner's positionLock, counts ticks and ends the current segment once
 * it has played. It pauses the player, advances currentIndex and, while the owner is listening,
 * posts message 1 with position after INTERVAL_DURATION seconds.
 */
package app.download;

import android.os.Message;

import java.util.TimerTask;

class IntervalTask extends TimerTask {
    final int position;
    final BasePlayFragment owner;

    IntervalTask(final BasePlayFragment owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    // Ends the segment once its range has played (or after 110 ticks) and queues the next one.
    @Override
    public void run() {
        synchronized (this.owner.positionLock) {
            ++this.owner.elapsed;
            // Example: rangeStart 2000 and rangeLength 3000 stop the segment once the position
            // reaches 5000.
            if (this.owner.player.getCurrentPosition() - this.owner.rangeStart >= this.owner.rangeLength || this.owner.elapsed >= 110) {
                this.cancel();
                this.owner.currentIndex++;
                this.owner.player.pause();
                this.owner.playing = false;
                final Message message = new Message();
                message.what = 1;
                message.arg1 = this.position;
                final int interval = this.owner.preferences.getInt("INTERVAL_DURATION", 3);
                if (this.owner.listening) {
                    // The preference is in seconds: the default 3 becomes a 3000 ms delay.
                    this.owner.playbackHandler.sendMessageDelayed(message, interval * 1000);
                }
            }
        }
    }

    @Override
    public boolean cancel() {
        return super.cancel();
    }
}
