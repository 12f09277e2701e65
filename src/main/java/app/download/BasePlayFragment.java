/*
 * Loads one audio file from the app assets or from external storage into an AudioPlayer and drives
 * plain play and pause, seeking, repeat, playback of random lines and a dictation mode built on
 * those lines. bindAndLoad binds the views first, then LoadTask calls prepareMedia on the main
 * thread to create the player. Lines come from getLineWords. Each line is played as a millisecond
 * range stored by setPlayRange, while a timer task repeats at about one hundredth of that range.
 * PlaybackHandler then moves random play and dictation on to the next line. The play state is
 * shared by the click handlers, the player listener and the handler: playing, playMode, listening,
 * randomOn, repeating, playedIndexes and the timer. Subclasses react through the protected no-op
 * hooks.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LineWordObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BasePlayFragment extends BaseFragment
    implements View.OnClickListener
  {
    private TextView tagView;
    private AudioPlayer.Listener listener;
    ImageButton playButton = null;
    private ImageButton repeatButton = null;
    private ImageButton dicateButton = null;
    private ImageButton randomButton = null;
    SeekBar seekBar = null;
    private TextView currentTimeView = null;
    private TextView totalTimeView = null;
    public AudioPlayer player;
    /**
     * When set, onCompletion presses the play button again so the file restarts; toggled by the
     * repeat button.
     */
    boolean repeating = false;
    /**
     * While set, the play button plays random lines instead of the whole file and the seekbar is
     * disabled.
     */
    boolean randomOn = false;
    /**
     * True only while dictation runs; seekTo ignores calls and PlayerListener stops moving the
     * time views.
     */
    boolean listening = false;
    private Random random;
    private ArrayList<LineWordObject> lineWords = null;
    private int lineCount = 0;
    /**
     * Indexes already tried in the current random or dictation round, including unplayable ones;
     * pickRandomIndex returns -1 once its size reaches lineCount.
     */
    private ArrayList<Integer> playedIndexes = new ArrayList<>();
    /**
     * Reset to 0 by startListening; PlaybackHandler tests it modulo the repeat count to decide
     * whether to pick a new line or replay the given one.
     */
    int currentIndex = 0;
    /**
     * One Timer shared by every progress task. onDestroy cancels it and sets it to null, and
     * onCreateView makes a new one; code that replaces timerTask locks on this object.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    boolean playing = false;
    private String fileName = null;
    /**
     * -1 means no saved position. seekTo saves the position before an item-click jump, and the
     * play button resumes from it once, then sets it back to -1.
     */
    int seekProgress = -1;
    SharedPreferences preferences;
    /**
     * Guards rangeStart, rangeLength and elapsed so the three are always written together.
     */
    final Object positionLock = new Object();
    /**
     * Guards playThread and threadRunning between onResume and onPause.
     */
    final Object threadLock = new Object();
    private Thread playThread = null;
    boolean threadRunning = false;
    /**
     * null when idle. PLAY_BY_SEEKBAR_BUTTON is set after the play button is pressed.
     * PLAY_BY_ITEM_CLICK is set while a range started by seekTo plays; in that mode PlayerListener
     * neither moves the views nor treats completion as the file ending.
     */
    PlayMode playMode = null;
    private FileSource fileSource = null;
    /**
     * elapsed, rangeStart and rangeLength describe the range now playing, in milliseconds;
     * setPlayRange resets elapsed to 0.
     */
    int elapsed = 0;
    int rangeStart = 0;
    int rangeLength = 0;

    // Adds 80 to each color channel to grey out disabled buttons
    private static final float[] DIM_MATRIX = { 1.0F, 0.0F, 0.0F, 0.0F, 80.0F, 0.0F, 1.0F, 0.0F, 0.0F, 80.0F, 0.0F, 0.0F, 1.0F, 0.0F, 80.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F };
    private static final ColorMatrixColorFilter DIM_FILTER = new ColorMatrixColorFilter(DIM_MATRIX);
    /**
     * Leaves every channel as it is; stopListening uses it to undo DIM_FILTER on the buttons it
     * dimmed.
     */
    private static final float[] IDENTITY_MATRIX = { 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F };
    private static final ColorMatrixColorFilter IDENTITY_FILTER = new ColorMatrixColorFilter(IDENTITY_MATRIX);
    // The handlers run on the main looper: the lesson screens make their pages off the main thread.
    Handler handler = new ProgressHandler(this);
    Handler playbackHandler = new PlaybackHandler(this);
    Handler uiHandler = new UiHandler(this);

    /**
     * The listener made here is attached to each new player in prepareMedia and is also called
     * directly by startRandomSegment. The "dicate" preferences store holds the REPEAT_COUNT value
     * that PlaybackHandler reads.
     */
    @Override
    public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.listener = new PlayerListener();
      this.preferences = getActivity().getSharedPreferences("dicate", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      // onDestroy leaves the timer null, so a new one is made here before any code locks on it or
      // schedules on it.
      if (this.timer == null) {
        this.timer = new Timer();
      }

      return super.onCreateView(inflater, container, bundle);
    }

    /**
     * Either step may be skipped. Binding runs first so the total time that prepareMedia shows has
     * a view to land in.
     */
    public void bindAndLoad(View contentView, String fileName, FileSource fileSource) {
      if (contentView != null) {
        bindViews(contentView);
      }
      if ((fileName != null) && (fileSource != null))
        loadFile(fileName, fileSource);
    }

    /**
     * The layout must contain the play button and the seekbar, since attachListeners and
     * resetProgressViews use them without a null check. The dictation button is looked up but gets
     * no click listener here.
     */
    private void bindViews(View contentView)
    {
      this.playButton = ((ImageButton)contentView.findViewById(R.id.imageButtonPlay));
      this.repeatButton = ((ImageButton)contentView.findViewById(R.id.imageButtonRepeat));
      this.randomButton = ((ImageButton)contentView.findViewById(R.id.imageButtonRandom));
      this.dicateButton = ((ImageButton)contentView.findViewById(R.id.imageButtonDicate));
      this.seekBar = ((SeekBar)contentView.findViewById(R.id.seekBarPlay));
      this.currentTimeView = ((TextView)contentView.findViewById(R.id.tvPlayCurrentTime));
      this.totalTimeView = ((TextView)contentView.findViewById(R.id.tvPlayTotalTime));
      this.tagView = ((TextView)contentView.findViewById(R.id.tvPlayTag));

      attachListeners();
      resetProgressViews();
    }

    private void loadFile(String fileName, FileSource fileSource)
    {
      this.fileName = fileName;
      this.fileSource = fileSource;

      // LoadTask does nothing in the background; its onPostExecute runs prepareMedia on the main
      // thread.
      new LoadTask().execute(new Void[0]);
    }

    private void attachListeners()
    {
      this.playButton.setOnClickListener(this);

      if (this.repeatButton != null) {
        this.repeatButton.setOnClickListener(this);
      }

      if (this.randomButton != null) {
        this.randomButton.setOnClickListener(this);
      }

      this.seekBar.setOnSeekBarChangeListener(new ProgressListener(this));
    }

    private void resetProgressViews()
    {
      showTotalTime(0);
      showCurrentTime(0);
      this.seekBar.setProgress(0);
    }

    @Override
    public void onClick(View view)
    {
      switch (view.getId()) {
      case R.id.imageButtonPlay:
        if (this.player == null) {
          return;
        }

        // Pressing play always ends dictation and starts a fresh round of random lines.
        stopListening();
        clearPlayedIndexes();

        // The playMode set at the end of this case also runs after a pause. Because of that, the
        // next press skips the rewind below and resumes where playback stopped.
        if (this.playing) {
          Logger.log("BasePlayFragment onClick............... pauseMp3");
          pausePlayback();
          this.playMode = null;
        }
        else
        {
          Logger.log("BasePlayFragment onClick............... playMp3");
          cancelTimerTask();
          if (this.playMode != PlayMode.PLAY_BY_SEEKBAR_BUTTON)
          {
            this.player.pause();
            Logger.log("BasePlayFragment onClick............... playMp3;mSeekProgress" + this.seekProgress + ";mPlayer.getDuration():" + this.player.getDuration());
            // For example, with seekProgress 42000 and a duration of 180000 the player jumps to
            // 42000 and the saved value is cleared. A value of -1, 0 or one past the end rewinds
            // to 0.
            if ((this.seekProgress != -1) && (this.seekProgress > 0) && (this.seekProgress < this.player.getDuration()))
            {
              this.player.seekTo(this.seekProgress);
              this.seekProgress = -1;
            }
            else {
              this.player.seekTo(0);
            }

          }

          // getLineWords must return a non-null list. A return of -1 means no untried line can be
          // played, and the method leaves before playMode is set.
          if (this.randomOn) {
            this.lineWords = getLineWords();
            this.lineCount = this.lineWords.size();
            if (startRandomSegment() == -1)
              return;
            if (this.playButton != null)
              this.playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause));
          }
          else {
            startPlayback();
          }
        }
        this.playMode = PlayMode.PLAY_BY_SEEKBAR_BUTTON;

        break;
      // Only flips the flag and its icon; onCompletion is where repeating takes effect.
      case R.id.imageButtonRepeat:
        stopListening();

        if (this.repeating) {
          this.repeating = false;

          this.repeatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_off));
        }
        else {
          this.repeating = true;

          this.repeatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_on));
        }

        break;
      case R.id.imageButtonRandom:
        stopListening();

        // The seekbar is disabled while random is on because seekTo ignores jumps in that mode.
        if (this.randomOn) {
          this.randomOn = false;

          this.randomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.random_off));
          this.seekBar.setEnabled(true);
        }
        else {
          this.randomOn = true;

          this.randomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.random_on));
          this.seekBar.setEnabled(false);
        }

        // Pausing clears playMode, so the simulated press rewinds to the saved position or 0 and
        // restarts in the new mode.
        if (this.playing) {
          pausePlayback();
          this.playMode = null;
          this.playButton.performClick();
        }

        break;
      }
    }

    public void showTotalTime(int duration)
    {
      String strTotalTime = formatTime(duration);

      if (this.totalTimeView != null)
        this.totalTimeView.setText(strTotalTime);
    }

    public void showCurrentTime(int curPos)
    {
      String strCurrentTime = formatTime(curPos);

      if (this.currentTimeView != null)
        this.currentTimeView.setText(strCurrentTime);
    }

    /**
     * from is an index handed to ProgressTimerTask or onSegmentStart. start and end are
     * milliseconds, and an end of -1 means the end of the file. While the button-started whole
     * file plays, this only jumps; otherwise it plays just the range as an item click.
     */
    public synchronized void seekTo(int from, int start, int end)
    {
      if (this.player == null) {
        return;
      }

      if (this.listening) {
        return;
      }

      if ((this.playing) && (this.playMode == PlayMode.PLAY_BY_SEEKBAR_BUTTON)) {
        if (this.randomOn) {
          return;
        }
        Logger.log("BasePlayFragment seekToByContentViewClick............... PLAY_BY_SEEKBAR_BUTTON");
        Logger.log("PLAY_BY_SEEKBAR_BUTTON progress:" + start);

        this.player.seekTo(start);
      }
      else {
        Logger.log("BasePlayFragment seekToByContentViewClick............... PLAY_BY_ITEM_CLICK");

        this.playMode = PlayMode.PLAY_BY_ITEM_CLICK;

        if (this.seekProgress == -1) {
          // Only the first jump of a series saves the position, so the play button later resumes
          // from where plain playback was left.
          this.seekProgress = this.player.getCurrentPosition();
        }

        // Example: with a duration of 180000 and start 30000, end -1 gives a length of 150000; end
        // 45000 gives 15000 and a timer period of 15000/100+1 = 151 ms.
        int length = (end == -1) || (end > this.player.getDuration()) ? this.player.getDuration() : end;
        length -= start;

        if (length > 0) {
          this.player.pause();
          setPlayRange(start, length);
          this.player.seekTo(start);
          cancelTimerTask();
          this.player.setLooping(false);
          this.player.play();
          Logger.log("mTimerTask mPlayer.getDuration():" + this.player.getDuration());

          int interval = length / 100 + 1;
          synchronized (this.timer) {
            this.timerTask = new ProgressTimerTask(this, from);
            this.timer.schedule(this.timerTask, 0L, interval);
          }
        }
        else
        {
          // An empty or reversed range plays nothing and only reports the index to onSegmentStart.
          onSegmentStart(from);
        }
      }
    }

    private void setPlayRange(int start, int length) {
      synchronized (this.positionLock) {
        this.rangeStart = start;
        this.rangeLength = length;
        this.elapsed = 0;
      }
    }

    /**
     * Cancels just the current task; the Timer itself stays usable for the next schedule. Nothing
     * is done once onDestroy has dropped the timer.
     */
    private void cancelTimerTask() {
      if ((this.timerTask != null) && (this.timer != null))
        synchronized (this.timer) {
          this.timerTask.cancel();
          this.timerTask = null;
        }
    }

    public PlayMode getPlayMode() {
      return this.playMode;
    }

    /**
     * Same steps as stopPlayback except for the hook: onPlaybackPaused here, onPlaybackEnded
     * there, which also clears playMode.
     */
    public void pausePlayback() {
      if (this.playButton != null) {
        this.playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play));
      }

      if (this.player != null) {
        this.player.pause();
      }

      this.playing = false;
      cancelTimerTask();
      onPlaybackPaused();
    }

    public void stopPlayback()
    {
      if (this.playButton != null) {
        this.playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play));
      }

      if (this.player != null) {
        this.player.pause();
      }

      this.playing = false;
      cancelTimerTask();
      onPlaybackEnded();
    }

    public void startPlayback()
    {
      // Pages that load their audio only on demand have no player yet when they resume.
      if (this.player == null) {
        return;
      }

      // Neither seeks nor schedules a timer task; playback continues from the player's current
      // position.
      if (this.playButton != null) {
        this.playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause));
      }

      this.player.play();
      this.playing = true;
    }

    @Override
    public void onResume()
    {
      // When the "readAudio" setting in the default preferences is off, the page comes back
      // silent.
      if (!PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication().getApplicationContext()).getBoolean("readAudio", true))
      {
        stopListening();
        pausePlayback();
      }

      synchronized (this.threadLock) {
        // If starting the thread throws, threadRunning stays false, so the next onResume tries
        // again.
        if (!this.threadRunning) {
          try {
            this.playThread = new PlaybackThread(this);
            this.playThread.start();
            this.threadRunning = true;
          } catch (Throwable ignored) {
          }
        }
      }
      super.onResume();
    }

    @Override
    public void onPause()
    {
      // The thread is dropped and the flag cleared so the next onResume starts a new one.
      synchronized (this.threadLock) {
        if (this.playThread != null) {
          this.playThread.interrupt();
          this.playThread = null;
        }
        this.threadRunning = false;
      }
      super.onPause();
    }

    @Override
    public void onDestroy()
    {
      stopListening();
      this.playMode = null;

      // Cancelling the Timer discards every scheduled progress task at once.
      if (this.timer != null) {
        this.timer.cancel();
        this.timer = null;
      }

      if (this.player != null) {
        this.player.release();
      }

      super.onDestroy();
    }

    private void prepareMedia()
    {
      // A new load replaces any earlier player, and that player is released first.
      if (this.player != null) {
        this.player.release();
        this.playing = false;
      }

      AssetFileDescriptor afd = null;
      File file = null;
      try
      {
        if (this.fileSource == FileSource.FILE_ASSETS) {
          afd = getActivity().getAssets().openFd(this.fileName);
          if (afd == null) {
            onLoadFailed();
            return;
          }
        } else if (this.fileSource == FileSource.FILE_SDCARD) {
          file = new File(Environment.getExternalStorageDirectory(), this.fileName);
          if (file.exists()) {
            String model = Build.MODEL != null ? Build.MODEL : "";
            Logger.log("check device_model:" + model);
            // The copy with the bundled audio appended is used when it can be written; if
            // buildTempFile returns null, the original file is played.
            File tempFile = buildTempFile(this.fileName, file);
            if (tempFile != null)
              file = tempFile;
          }
          else {
            file = null;
            onLoadFailed();
            return;
          }
        } else if (this.fileSource == FileSource.FILE_RAW) {
          return;
        }
      } catch (IOException e) {
        e.printStackTrace();
        onLoadFailed();
        return;
      }

      this.player = null;
      // The listener is set before the data source, so callbacks from the new file reach this
      // fragment.
      this.player = new AudioPlayer();
      this.player.setListener(this.listener);

      if (afd != null) {
        this.player.setDataSource(afd);
      }

      if (file != null) {
        this.player.setDataSource(file);
      }

      showTotalTime(this.player.getDuration());
      onMediaPrepared();
    }

    protected void onSegmentStart(int index)
    {
    }

    /**
     * The base version clears playMode so the next play button press rewinds instead of resuming.
     */
    protected void onSegmentDone(int index) {
      this.playMode = null;
    }

    /**
     * Called on every position update, even during dictation and item-click playback, where the
     * views are left alone.
     */
    protected void onProgressUpdate(int position, int duration)
    {
    }

    protected void onPlaybackEnded() {
      this.playMode = null;
    }

    protected void onMediaPrepared()
    {
    }

    protected void onPlayerStopped()
    {
    }

    protected void onPlaybackPaused()
    {
    }

    protected void onLoadFailed()
    {
    }

    /**
     * Subclasses override this to supply the lines. The base version returns the field, which
     * starts null and is then overwritten by whatever this returns.
     */
    protected ArrayList<LineWordObject> getLineWords()
    {
      return this.lineWords;
    }

    /**
     * Gives mm:ss with minutes not capped. For example, 65000 gives "01:05", 754000 gives "12:34",
     * and over 99 minutes the minute part has three digits.
     */
    private String formatTime(int milliseconds)
    {
      int minutes = milliseconds / 60000;
      String strMinTime = (minutes < 10 ? "0" : "") + minutes;
      StringBuilder strSecTime = new StringBuilder("");
      int seconds = milliseconds / 1000 % 60;

      if (seconds < 10) {
        strSecTime.append("0" + milliseconds / 1000 % 60);
      } else {
        strSecTime.append(milliseconds / 1000 % 60);
      }
      return strMinTime + ":" + strSecTime;
    }
    // Copies the audio file into a temp file and appends the bundled empty audio to it
    private File buildTempFile(String filePath, File pepm) {
      FileOutputStream fos = null;
      FileInputStream fileIn = null;
      InputStream emptyIn = null;
      File tempFile = null;
      try
      {
        // A lesson path such as "x/lesson_3.pepm" gives "lesson_3" and a temp file
        // "lesson_3_temp.pepm". Other paths share the name "lesson_exel". A lesson name without a
        // dot throws inside the try, and that leads to a null return.
        String tempName = "lesson_exel";
        if (filePath.contains("lesson_")) {
          String name = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
          tempName = name.substring(0, name.lastIndexOf("."));
        }
        Logger.log("tempName:" + tempName);
        tempFile = new File(Environment.getExternalStorageDirectory(), "/PEP/BiaoRi/" + tempName + "_temp.pepm");
        fos = new FileOutputStream(tempFile);
        fileIn = new FileInputStream(pepm);
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = fileIn.read(buffer)) != -1) {
          fos.write(buffer, 0, len);
        }
        // The asset is appended after the copied bytes, so the temp file holds the original audio
        // followed by the bundled one.
        emptyIn = MyApplication.getInstance().getAssets().open("mp3/lesson_empty.pepm");
        while ((len = emptyIn.read(buffer)) != -1) {
          fos.write(buffer, 0, len);
        }
      } catch (Exception e) {
        return null;
      } finally {
        try {
          if (fos != null)
            fos.close();
          if (fileIn != null)
            fileIn.close();
          if (emptyIn != null)
            emptyIn.close();
        }
        catch (Exception ignored)
        {
        }
      }
      return tempFile;
    }
    private void clearPlayedIndexes() {
      this.playedIndexes.clear();
    }

    // Picks a random line not tried yet; returns -1 once every line has been tried
    final int pickRandomIndex() {
      // Also covers an empty list: with lineCount 0 this returns before the modulo would divide by
      // zero.
      if (this.playedIndexes.size() >= this.lineCount) {
        return -1;
      }

      this.random = new Random();
      int index;
      while (true) {
        index = this.random.nextInt();
        // The remainder's magnitude is below lineCount, so the index is always in range. For
        // example, nextInt -7 with lineCount 5 gives -2, then 2.
        index = Math.abs(index % this.lineCount);

        if (!this.playedIndexes.contains(Integer.valueOf(index))) {
          this.playedIndexes.add(Integer.valueOf(index));
          // An unplayable index stays marked as tried, so it is never drawn again this round and
          // the loop still ends.
          if (isSegmentPlayable(index)) {
            return index;
          }
          else if (this.playedIndexes.size() >= this.lineCount) {
            return -1;
          }
        }
      }
    }

    /**
     * Start and end times are parsed and multiplied by 1000 into milliseconds. An end of "end"
     * sets end to the duration in ms, which times 1000 exceeds the duration and is clamped back to
     * it. A missing end time gives 0, so that line is unplayable. For example, 1.5 and 4.0 give
     * 1500 to 4000, a length of 2500.
     */
    private boolean isSegmentPlayable(int index)
    {
      int totalTime = this.player.getDuration();
      String beginTime = this.lineWords.get(index).getStarttime();
      String endTime = this.lineWords.get(index).getEndtime();

      float start = 0.0F;
      if (!TextUtils.isEmpty(beginTime)) {
        start = AppUtils.parseTime(beginTime);
      }

      float end = 0.0F;
      if (!TextUtils.isEmpty(endTime)) {
        if (endTime.contains("end"))
          end = totalTime;
        else {
          end = AppUtils.parseTime(endTime);
        }
      }

      int from = (int)(start * 1000.0F);
      int to = (int)(end * 1000.0F);
      to = (to == -1) || (to > totalTime) ? totalTime : to;

      int length = to - from;
      return length > 0;
    }

    /**
     * Returns 0 when a line has started and -1 when no untried playable line is left. It does not
     * cancel an earlier timer task itself; onClick does that before the first call.
     */
    final int startRandomSegment() {
      int index = pickRandomIndex();

      if (index == -1) {
        return -1;
      }

      int totalTime = this.player.getDuration();
      String beginTime = this.lineWords.get(index).getStarttime();
      String endTime = this.lineWords.get(index).getEndtime();

      float start = 0.0F;
      if (!TextUtils.isEmpty(beginTime)) {
        start = AppUtils.parseTime(beginTime);
      }

      float end = 0.0F;
      if (!TextUtils.isEmpty(endTime)) {
        if (endTime.contains("end"))
          end = totalTime;
        else {
          end = AppUtils.parseTime(endTime);
        }
      }

      int from = (int)(start * 1000.0F);
      int to = (int)(end * 1000.0F);
      to = (to == -1) || (to > totalTime) ? totalTime : to;

      int length = to - from;

      if (length > 0) {
        setPlayRange(from, length);
        this.player.seekTo(from);
      }
      else {
        return -1;
      }

      this.player.setLooping(false);
      this.player.play();
      this.playing = true;
      // Moves the time views and seekbar to the line's start at once, before the timer task's
      // first update.
      this.listener.onPositionChanged(from + 1, totalTime);
      // The timer period is about one hundredth of the line, plus 1 so it is never 0. For example,
      // 2500 ms gives 26 ms.
      int interval = length / 100 + 1;
      synchronized (this.timer) {
        this.timerTask = new TimeoutTask(this);
        this.timer.schedule(this.timerTask, 0L, interval);
        return 0; }
    }

    protected void startListening() {
      this.lineWords = getLineWords();
      this.lineCount = this.lineWords.size();
      this.currentIndex = 0;
      clearPlayedIndexes();

      int index = pickRandomIndex();

      // If no line can be played, nothing changes and listening stays false.
      if (index >= 0) {
        playSegment(index);

        this.listening = true;

        if (this.dicateButton != null)
          this.dicateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.listen_on));
        Drawable drawable;
        if (this.playButton != null) {
          this.playButton.setEnabled(false);
          drawable = this.playButton.getBackground();
          drawable.mutate();
          drawable.setColorFilter(DIM_FILTER);
        }

        if (this.repeatButton != null) {
          this.repeatButton.setEnabled(false);
          // An active repeat or random setting is shown with its "mid" icon instead of being
          // dimmed, and stopListening restores the "on" icon.
          if (this.repeating) {
            this.repeatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_mid));
          }
          else {
            drawable = this.repeatButton.getBackground();
            drawable.mutate();
            drawable.setColorFilter(DIM_FILTER);
          }
        }
        if (this.randomButton != null) {
          this.randomButton.setEnabled(false);
          if (this.randomOn) {
            this.randomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.random_mid));
          }
          else {
            drawable = this.randomButton.getBackground();
            drawable.mutate();
            drawable.setColorFilter(DIM_FILTER);
          }
        }

        if (this.seekBar != null)
          this.seekBar.setEnabled(false);
      }
    }

    /**
     * Unlike startRandomSegment, an unplayable line posts what 1 with arg1 -1, so PlaybackHandler
     * draws another line instead of stopping.
     */
    private void playSegment(int index)
    {
      String beginTime = this.lineWords.get(index).getStarttime();
      String endTime = this.lineWords.get(index).getEndtime();

      float start = 0.0F;
      if (!TextUtils.isEmpty(beginTime)) {
        start = AppUtils.parseTime(beginTime);
      }

      float end = 0.0F;
      if (!TextUtils.isEmpty(endTime)) {
        if (endTime.contains("end"))
          end = this.player.getDuration();
        else {
          end = AppUtils.parseTime(endTime);
        }
      }

      int from = (int)(start * 1000.0F);
      int to = (int)(end * 1000.0F);

      if ((to == -1) || (to > this.player.getDuration())) {
        to = this.player.getDuration();
      }

      if (to <= from) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = -1;
        this.playbackHandler.sendMessage(msg);

        return;
      }

      int length = to - from;
      setPlayRange(from, length);
      this.player.seekTo(from);

      cancelTimerTask();
      this.player.play();
      this.playing = true;

      int interval = length / 100 + 1;

      // After onDestroy the timer is null, so the line is paused at once instead of playing
      // without a task.
      if (this.timer != null) {
        synchronized (this.timer) {
          this.timerTask = new IntervalTask(this, index);
          this.timer.schedule(this.timerTask, 0L, interval);
        }
      }
      else {
        this.player.pause();
        this.playing = false;
      }
    }

    /**
     * Does nothing unless dictation is active; it undoes every button change made by
     * startListening and pauses playback.
     */
    protected void stopListening() {
      if (this.listening) {
        pausePlayback();

        this.playMode = null;
        this.listening = false;

        if (this.dicateButton != null)
          this.dicateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.listen_off));
        Drawable drawable;
        if (this.playButton != null) {
          this.playButton.setEnabled(true);
          drawable = this.playButton.getBackground();
          drawable.mutate();
          drawable.setColorFilter(IDENTITY_FILTER);
        }

        if (this.repeatButton != null) {
          this.repeatButton.setEnabled(true);
          if (this.repeating) {
            this.repeatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_on));
          }
          else {
            drawable = this.repeatButton.getBackground();
            drawable.mutate();
            drawable.setColorFilter(IDENTITY_FILTER);
          }
        }
        if (this.randomButton != null) {
          this.randomButton.setEnabled(true);
          if (this.randomOn) {
            this.randomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.random_on));
          }
          else {
            drawable = this.randomButton.getBackground();
            drawable.mutate();
            drawable.setColorFilter(IDENTITY_FILTER);
          }
        }

        if (this.seekBar != null)
          this.seekBar.setEnabled(true);
      }
    }

    /**
     * Leaving the page ends dictation and pauses playback.
     */
    public void onPageLeave() {
      stopListening();
      pausePlayback();
    }

    protected boolean isListening()
    {
      return this.listening;
    }

    protected boolean isRepeating() {
      return this.repeating;
    }

    /**
     * Resets the time views and seekbar to zero, and only once the views have been bound.
     */
    public void refreshProgress() {
      if (this.seekBar != null)
        resetProgressViews();
    }

    /**
     * execute runs doInBackground, which does nothing here, on a worker thread, then onPostExecute
     * on the main thread, so prepareMedia always runs on the main thread.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void>
    {
      public LoadTask()
      {
      }

      @Override
      protected void onPreExecute()
      {
        super.onPreExecute();
      }

      protected Void loadInBackground(Void... params)
      {
        return null;
      }

      protected void onLoaded(Void result) {
        super.onPostExecute(result);
        BasePlayFragment.this.prepareMedia();
      }

      @Override
      protected Void doInBackground(Void... params)
      {
        return loadInBackground(params);
      }

      @Override
      protected void onPostExecute(Void result) {
        onLoaded(result);
      }
    }

    public class PlayerListener
      implements AudioPlayer.Listener
    {
      public PlayerListener()
      {
      }

      @Override
      public void onDurationChanged(int duration)
      {
        BasePlayFragment.this.showTotalTime(duration);
      }

      @Override
      public void onPositionChanged(int position, int duration)
      {
        // Item-click ranges leave both the views and onProgressUpdate alone.
        if (BasePlayFragment.this.playMode == BasePlayFragment.PlayMode.PLAY_BY_ITEM_CLICK) {
          return;
        }

        if (!BasePlayFragment.this.listening)
        {
          Logger.log("BasePlayFragment updateCurPos..........." + position);

          BasePlayFragment.this.showCurrentTime(position);

          if ((duration > 0) && (BasePlayFragment.this.seekBar != null)) {
            // Scales the position to the bar's range; for example, max 100, position 45000 and
            // duration 180000 give 25.
            BasePlayFragment.this.seekBar.setProgress(BasePlayFragment.this.seekBar.getMax() * position / duration);
          }
        }
        BasePlayFragment.this.onProgressUpdate(position, duration);
      }

      @Override
      public void onCompletion()
      {
        // An item-click range reaching the end only reports onPlaybackEnded; the views and the
        // repeat setting are not touched.
        if (BasePlayFragment.this.playMode == BasePlayFragment.PlayMode.PLAY_BY_ITEM_CLICK)
        {
          BasePlayFragment.this.onPlaybackEnded();
          return;
        }

        Logger.log("BasePlayFragment completion...........");
        if ((BasePlayFragment.this.totalTimeView != null) && (BasePlayFragment.this.currentTimeView != null) && (BasePlayFragment.this.playButton != null)) {
          String strTotalTime = (String)BasePlayFragment.this.totalTimeView.getText();

          BasePlayFragment.this.currentTimeView.setText(strTotalTime);
          BasePlayFragment.this.playButton.setBackgroundDrawable(BasePlayFragment.this.getResources().getDrawable(R.drawable.play));

          BasePlayFragment.this.seekProgress = -1;
        }

        BasePlayFragment.this.playing = false;
        BasePlayFragment.this.onPlaybackEnded();

        // onPlaybackEnded has just cleared playMode and seekProgress is -1, so the simulated press
        // goes through the rewind path and restarts from 0.
        if ((BasePlayFragment.this.repeating) && (BasePlayFragment.this.playButton != null)) {
          BasePlayFragment.this.playButton.performClick();
          BasePlayFragment.this.player.seekTo(0);
        }
      }

      @Override
      public void onStop()
      {
        BasePlayFragment.this.onPlayerStopped();
      }
    }

    /**
     * Moves random play and dictation on to their next line. what 0 comes from TimeoutTask when a
     * random line has played; what 1 comes from IntervalTask when a dictation line has played (arg1
     * its index), or from playSegment when a line could not be played (arg1 -1). Dictation plays each
     * line REPEAT_COUNT times, then picks the next line at random, and ends when every line has been
     * tried.
     */
    static class PlaybackHandler extends Handler {
      final BasePlayFragment owner;

      PlaybackHandler(BasePlayFragment owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
      }

      @Override
      public void handleMessage(Message msg) {
        // what 0 is ignored unless random play is still on and playing; if no further line starts,
        // playback stops and onPlaybackEnded runs.
        if (msg.what == 0) {
          if (owner.randomOn && owner.playing && owner.startRandomSegment() == -1) {
            owner.stopPlayback();
          }
        } else if (msg.what == 1 && owner.listening) {
          // A missing or zero REPEAT_COUNT is treated as 1, which also keeps the modulo below from
          // dividing by zero.
          int repeat = Math.max(1, owner.preferences.getInt("REPEAT_COUNT", 1));
          int index = msg.arg1;
          // arg1 -1 always forces a new draw; otherwise the given index is replayed until
          // currentIndex reaches a multiple of the repeat count.
          if (index == -1 || owner.currentIndex % repeat == 0) {
            index = owner.pickRandomIndex();
          }
          if (index == -1) {
            owner.stopListening();
          } else {
            owner.playSegment(index);
          }
        }
      }
    }

    public static enum PlayMode
    {
      /**
       * See playMode for when each value is set and what it changes.
       */
      PLAY_BY_SEEKBAR_BUTTON, PLAY_BY_ITEM_CLICK;
    }

    public static enum FileSource
    {
      /**
       * prepareMedia opens FILE_ASSETS with the asset manager and FILE_SDCARD under the external
       * storage directory; FILE_RAW returns before a new player is made.
       */
      FILE_ASSETS, FILE_SDCARD, FILE_RAW;
    }
  }
