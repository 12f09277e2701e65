/*
 * Runs on every timer tick, counting elapsed ticks under the fragment's positionLock. It sends
 * messageWhat to the fragment's handler once the player is rangeLength past rangeStart, or once
 * 110 ticks have passed. It keeps sending on every later tick until cancelled. Cancelling first
 * calls onSegmentStart(messageWhat).
 */
package app.download;

import android.os.Message;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final int messageWhat;
    final BasePlayFragment owner;

    ProgressTimerTask(BasePlayFragment playFragment, int messageWhat) {
        owner = playFragment;
        this.messageWhat = messageWhat;
    }

    @Override
    public void run() {
        Logger.log("mTimerTask mPlayer.getCurrentPosition():" + owner.player.getCurrentPosition() + ";interval:" + owner.rangeLength + ";progress:" + owner.rangeStart);
        synchronized (owner.positionLock) {
            owner.elapsed++;
            Logger.log("mTimerTask taskRunIndex:" + owner.elapsed);
            //用开始的时间差来计算。
            if (owner.player.getCurrentPosition() - owner.rangeStart < owner.rangeLength && owner.elapsed < 110) {
                return;
            }
            Message msg = new Message();
            msg.what = messageWhat;
            owner.handler.sendMessage(msg);
            Logger.log("mTimerTask runing...");
        }
    }

    @Override
    public boolean cancel() {
        owner.onSegmentStart(messageWhat);
        return super.cancel();
    }
}
