/*
 * Plays audio files through a single MediaPlayer that is reached via PlayerBinder. Before playing,
 * the binder releases any current player and runs its pending callback. It then adds ".pepm" to
 * the file name and resolves the path with FileUtils. Playback starts only once ToneDbState.loaded
 * is true, and the service sets that flag itself when an ALL event reaches notifyObserver.
 * pendingCallback and pendingBundle are shared between play, seekTo and stop. They hold the
 * callback to run when playback ends or is cut short, and invokeCallback clears them after running
 * it.
 */
package com.DORLAVIO.biaori.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.DORLAVIO.biaori.activity.ToneLearnActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.download.CompletionListener;
import app.download.PlayErrorListener;
import app.download.DelayedSeekCompleteListener;
import app.download.ToneDbState;
import app.download.ToneDbLoadTask;
import app.download.Logger;
import app.download.FileUtils;
import app.download.ObserverManager;
import app.download.PreparedStartListener;

/**
 * 播放语音的service
 * 
 */
public class PlayerService extends Service implements ObserverManager.Observer {

	/**
	 * Created in onCreate and handed to every client in onBind.
	 */
	private PlayerBinder binder;
	/**
	 *  是否已经暂停操作
	 */
	private boolean paused = false;
	/**
	 * 播放完成的后续回调处理
	 */
	private PlayCallback pendingCallback = null;
	private Bundle pendingBundle = null;
	private MediaPlayer player;

	/**
	 * Marker type with no methods. invokeCallback checks which subinterface a callback implements
	 * to decide what to call.
	 */
	public interface PlayCallback {

	}

	public interface BundleCallback extends PlayCallback {
		public void onDone(Bundle bundle);
	}

	public interface ResultCallback extends PlayCallback {
		/**
		 * <p>
		 * The kana's own sound (keyType TYPE_RAMON_SOUND) has ended or been stopped.
		 * </p>
		 * 
		 * @param bundle
		 */
		public void onRamonSoundDone(Bundle bundle);

		/**
		 * <p>
		 * The example word's sound (keyType TYPE_EXM_SOUND) has ended or been stopped.
		 * </p>
		 * 
		 * @param bundle
		 */
		public void onExmSoundDone(Bundle bundle);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log("PlayerService onCreate");
		binder = new PlayerBinder();
		// Registration comes before the load task starts, so an ALL event can reach
		// notifyObserver, and notifyObserver is the only place that sets ToneDbState.loaded.
		ObserverManager.getInstance().addObserver(this);
		new ToneDbLoadTask().execute();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * <p>
	 * 关闭Service时的操作
	 * </p>
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player and delivers any callback still waiting, so clients are not left
		// waiting after the service goes away.
		binder.stopPending();
	}

	public class PlayerBinder extends Binder {

		public void play(Context context, String filename, String path,
				boolean needSelf) {
			// This overload plays with no callback. The overload below passes needSelf as true.
			play(context, filename, null, null, path, needSelf);
		}

		public void play(Context context, String filename,
				PlayCallback callback, Bundle bundle, String path) {
			play(context, filename, callback, bundle, path, true);
		}

		/**
		 * 播放 mp3
		 * 
		 * @param context
		 *            当前页面的上下文
		 * @param filename
		 *            文件名字
		 * @param callback
		 *            完成播放后的回调函数
		 * @param bundle
		 *            bundle数据
		 */
		public synchronized void play(Context context, String filename,
				PlayCallback callback, Bundle bundle, String path,
				boolean needSelf) {
			FileInputStream fis = null;
			// 如果此时有正在进行的播放操作停止此操作
			stopPending();
			// For example, "a01" becomes "a01.pepm" before the path lookup.
			filename += ".pepm";
			Logger.log("mp toneLoadDBState=>" + ToneDbState.loaded);
			// While the data is not loaded, the method starts another load task and runs the
			// callback at once, so the caller gets its completion without any sound being played.
			if (!ToneDbState.loaded) {
				new ToneDbLoadTask().execute();
				invokeCallback(callback, bundle);
				return;
			}
			// These are stored before the path check. If filePath is null, invokeCallback runs the
			// callback and clears them again.
			pendingCallback = callback;
			pendingBundle = bundle;
			String filePath = FileUtils.getFilePath(filename, path);
			try {
				if (filePath == null) {
					invokeCallback(callback, bundle);
					return;
				}
				File file = new File(filePath);
				fis = new FileInputStream(file);
				player = new MediaPlayer();
				player.setDataSource(fis.getFD());

				player.prepareAsync();
				player.setOnPreparedListener(new PreparedStartListener(this,
						needSelf, callback, bundle));
				player.setOnCompletionListener(new CompletionListener(this, callback,
						bundle));
				player.setOnErrorListener(new PlayErrorListener(this, context));
			} catch (IOException e) {
				e.printStackTrace();
				Logger.log(e.toString());
				new File(filePath).delete();
				return;
			} finally {
				Logger.log("finally...");
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * <p>
		 * 暂停
		 * </p>
		 */
		public void pause() {
			if (player != null && player.isPlaying()) {
				player.pause();
				paused = true;
			}
		}

		/**
		 * <p>
		 * 恢复
		 * </p>
		 */
		public void resume() {
			// Only a player paused through pause() is restarted. A player that was merely prepared
			// or has completed is left alone.
			if (player != null && paused == true) {
				player.start();
				paused = false;
			}
		}

		public void stopPending() {
			stop(pendingCallback, pendingBundle);
		}

		/**
		 * <p>
		 * 停止
		 * </p>
		 * 
		 * @param callback
		 * @param bundle
		 */
		public void stop(PlayCallback callback, Bundle bundle) {
			// A player that is preparing, has completed or failed is neither playing nor paused:
			// it is only released, not stopped; the callback still runs.
			if (player != null) {
				if (player.isPlaying() || paused) {
					player.stop();
				}
				player.release();
				player = null;
				paused = false;
			}
			// Runs even when there is no player, so stop always notifies the caller.
			invokeCallback(callback, bundle);
		}

		/**
		 * 获取音频时间长度
		 * 
		 * @return 音频的时长，没有播放器时返回-1
		 */
		public int getDuration() {
			// Returns -1 when no player exists. getCurrentPosition below follows the same rule.
			if (player != null) {
				return player.getDuration();
			} else {
				return -1;
			}
		}

		/**
		 * 获取音频当前位置
		 */
		public int getCurrentPosition() {
			if (player != null) {
				return player.getCurrentPosition();
			} else {
				return -1;
			}
		}

		/**
		 * 跳转到指定位置
		 * 
		 * @param position
		 *            位置
		 * @return 状态
		 */
		public boolean seekTo(int position, PlayCallback callback, Bundle bundle) {
			if (player != null) {
				// Replaces the pending callback, so any callback pending from play is dropped
				// without being run.
				pendingCallback = callback;
				pendingBundle = bundle;
				player.seekTo(position);
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 跳转到指定位置 间隔时间之后再执行
		 * 
		 * @param position
		 *            位置
		 * @param during
		 *            结束位置（毫秒）
		 * @return 状态
		 */
		public boolean seekToNotify(int position, int during,
				PlayCallback callback, Bundle bundle) {
			boolean result = seekTo(position, callback, bundle);
			if (result) {
				// A delayed listener is installed only when the end lies after the start. For
				// example, position 2000 and during 5000 give a delay of 3000 ms. Otherwise no
				// listener is set, and any listener installed earlier on this player remains.
				if (during > position) {
					player.setOnSeekCompleteListener(new DelayedSeekCompleteListener(
							this, callback, bundle, during
									- position));
				}
			}
			return result;
		}

		/** Runs a callback for the player's listeners, which live outside this class. */
		public static void deliverCallback(PlayerBinder binder, PlayCallback callback,
				Bundle bundle) {
			// Gives the listener classes access to the private invokeCallback through a binder
			// reference.
			binder.invokeCallback(callback, bundle);
		}

		/**
		 * <p>
		 * 执行回调方法
		 * </p>
		 * 
		 * @param callback
		 *            调用的方法
		 * @param bundle
		 *            参数
		 */
		private synchronized void invokeCallback(PlayCallback callback,
				Bundle bundle) {
			if (callback != null) {
				if (callback instanceof BundleCallback) {
					((BundleCallback) callback).onDone(bundle);
				} else if (callback instanceof ResultCallback) {
					if (bundle.getInt(ToneLearnActivity.keyType) == ToneLearnActivity.TYPE_RAMON_SOUND) {
						((ResultCallback) callback).onRamonSoundDone(bundle);
					} else if (bundle.getInt(ToneLearnActivity.keyType) == ToneLearnActivity.TYPE_EXM_SOUND) {
						((ResultCallback) callback).onExmSoundDone(bundle);
					}
				}
				pendingCallback = null;
				pendingBundle = null;
			}
		}
	}

	/**
	 * <p>
	 * 观察者模式回调 用来接收其他后台处理完成的情况，完成后做处理
	 * </p>
	 */
	@Override
	public void notifyObserver(ObserverManager.EventType key, Object data) {
		Logger.log("DBInitResult notifyObserver");
		// Only an ALL event marks the tone data as loaded; other event types are ignored.
		if (key == ObserverManager.EventType.ALL) {
			ToneDbState.loaded = true;
		}
	}
}
