/*
 * A timer tick that ends playback of a range. Under positionLock, each run counts one tick and
 * stops the player once the position passes rangeStart plus rangeLength or 110 ticks have elapsed.
 * It then cancels itself and, if randomOn is set, posts what=0.
 */
package app.download;

import android.os.Message;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final BasePlayFragment owner;

    TimeoutTask(BasePlayFragment playFragment) {
        super();
        this.owner = playFragment;
    }

    @Override
    public void run() {
        synchronized (owner.positionLock) {
            owner.elapsed++;
            // For example, with rangeStart 1000 and rangeLength 500, playback continues while the
            // position is below 1500 and fewer than 110 ticks have run.
            if (owner.player.getCurrentPosition() - owner.rangeStart < owner.rangeLength && owner.elapsed < 110) {
                return;
            }
            this.cancel();
            owner.player.stop();
            Message message = new Message();
            message.what = 0;
            if (owner.randomOn) {
                owner.playbackHandler.sendMessage(message);
            }
            return;
        }
    }

    @Override
    public boolean cancel() {
        return super.cancel();
    }
}
