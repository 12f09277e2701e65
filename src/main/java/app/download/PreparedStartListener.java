/*
 * Starts a prepared MediaPlayer only when autoStart is set and the player is non-null. It then
 * pauses 100 ms and reads the position again. If the position is still 0,
 * PlayerBinder.deliverCallback receives the service, target and extras; otherwise nothing more
 * happens.
 */
package app.download;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.DORLAVIO.biaori.service.PlayerService;

public class PreparedStartListener implements MediaPlayer.OnPreparedListener {

    final PlayerService.PlayerBinder service;

    final boolean autoStart;

    final PlayerService.PlayCallback target;

    final Bundle extras;

    public PreparedStartListener(PlayerService.PlayerBinder service,
                          boolean autoStart, PlayerService.PlayCallback target, Bundle extras) {
        this.service = service;
        this.autoStart = autoStart;
        this.target = target;
        this.extras = extras;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log("mp setOnPreparedListener");
        if (mp != null && autoStart) {
            Logger.log("mp start");
            try {
                mp.start();
                Logger.log("mp start getCurrentPosition:"+mp.getCurrentPosition());
                // Blocks the calling thread for 100 ms so the position read below can reflect any
                // playback progress.
                Thread.sleep(100);
                Logger.log("mp start getCurrentPosition:"+mp.getCurrentPosition());
                // playback still at the start after the short wait
                if(mp.getCurrentPosition()==0){
                    PlayerService.PlayerBinder.deliverCallback(service,target,extras);
                }
            } catch (Exception e) {
                // Any exception from start, sleep or the callback is logged and dropped.
                Logger.log("mp start catch:" + e.toString());
            }
        }
    }
}
