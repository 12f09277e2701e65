/*
 * Ties an activity's lifetime to a bound PlayerService and pauses playback when the activity
 * leaves the foreground. onCreate binds, and the connection stores the binder. onPause pauses at
 * once when the readAudio preference is off. It then starts a one-second check thread that, if the
 * network is available, posts to a main-thread handler that pauses playback. onResume interrupts
 * that thread and clears the shared flag, so a quick return cancels the delayed pause; onDestroy
 * calls stopPending and unbinds.
 */
package com.DORLAVIO.biaori.activitybase;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.service.PlayerService;

import app.download.AppUtils;

public class BaseSoundsActivity extends BaseActivity {
    /**
     * Null until onServiceConnected runs, which happens after bindService returns, so every use
     * checks it first.
     */
    public PlayerService.PlayerBinder playerBinder;
    public ServiceConnection serviceConnection;
    /**
     * Guards checkThread and bIsChkThreadRunning across onPause, onResume and the stop handler.
     */
    private final Object mLockForChk = new Object();
    private Thread checkThread = null;
    /**
     * Set when a check thread starts and cleared only in onResume, so at most one check thread
     * starts per pause and the handler can tell the pause was not cancelled.
     */
    private boolean bIsChkThreadRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindSoundsService();
    }


    private void bindSoundsService(){
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                playerBinder = (PlayerService.PlayerBinder)service;
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent startIntent = new Intent(this, PlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
        // through the connection.
        bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(playerBinder == null){
            // Retries the bind with the same connection when no binder has arrived yet.
            bindService(new Intent(this, PlayerService.class), serviceConnection, BIND_AUTO_CREATE);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance().getApplicationContext());
        // Defaults to true, so a missing preference leaves audio playing on pause.
        boolean readAudio = preferences.getBoolean("readAudio", true);

        if (!readAudio && playerBinder != null) {
            playerBinder.pause();
        }
        // 一秒后再检查一次，满足条件时通知 Handler 暂停播放
        synchronized (mLockForChk) {
            if (bIsChkThreadRunning == false) {
                try {
                    checkThread = new Thread() {
                        @Override
                        public synchronized void run() {
                            try {
                                // An interrupt from onResume ends this sleep with an exception
                                // that the catch swallows, so no message is sent.
                                Thread.sleep(1000);
                                if (AppUtils.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    mHandlerForStop.sendMessage(msg);
                                }
                            } catch (Throwable e) {
                            }
                        }
                    };
                    checkThread.start();
                    bIsChkThreadRunning = true;

                } catch (Throwable e) {
                }
            }
        }
    }

    private Handler mHandlerForStop= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (mLockForChk) {
                // Rechecking the flag here drops a message that was already queued when onResume
                // ran first.
                if (bIsChkThreadRunning && playerBinder != null) {
                    playerBinder.pause();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        synchronized (mLockForChk) {
            if (checkThread != null) {
                checkThread.interrupt();
                checkThread = null;
            }
            bIsChkThreadRunning = false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playerBinder != null) {
            playerBinder.stopPending();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }
}
