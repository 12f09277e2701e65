/*
 * Tests PlayerService through the binder returned by onBind. Each call passes a callback that
 * appends its bundle to done, so done.size() counts finished plays. Setup builds the host, starts
 * the service and waits until the tone table is loaded. One test clears that flag to show play
 * ends at once without a sound. The others check a sound name that does not exist, and that a
 * finished player is released when the next sound starts.
 */
package com.DORLAVIO.biaori.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.DORLAVIO.biaori.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.download.ToneDbState;
import host.AppHost;

/** The player's rules: no sound before the tone table is loaded, and a missing sound ends at once. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Bundle> done = new ArrayList<Bundle>();
	/**
	 * Each finished play adds its bundle here, so a size of 1 right after play() means play ended
	 * without starting a sound.
	 */
	private final PlayerService.BundleCallback callback = done::add;
	private PlayerService service;
	private PlayerService.PlayerBinder binder;

	@Before
	public void bind() throws Exception {
		new AppHost();
		service = Robolectric.setupService(PlayerService.class);
		binder = (PlayerService.PlayerBinder) service.onBind(null);
		TestServer.waitFor(() -> ToneDbState.loaded);
	}

	@Test
	public void noSoundUntilTheToneTableIsLoaded() throws Exception {
		// With the flag cleared, play must call back at once, report duration -1 and write no
		// .pepm file.
		ToneDbState.loaded = false;
		Bundle bundle = new Bundle();
		binder.play(app, "mp3/qingyin/a", callback, bundle, "/PEP/BiaoRi/tone/");
		assertEquals(1, done.size());
		assertEquals(-1, binder.getDuration());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/tone/mp3/qingyin/a.pepm").exists());
		// The test waits for the flag to read true again before it ends.
		TestServer.waitFor(() -> ToneDbState.loaded);
	}

	@Test
	public void aSoundThatIsNotThereEndsAtOnce() {
		// The name xx has no sound, so play calls back at once and duration stays -1.
		binder.play(app, "mp3/qingyin/xx", callback, new Bundle(), "/PEP/BiaoRi/tone/");
		assertEquals(1, done.size());
		assertEquals(-1, binder.getDuration());
	}

	@Test
	public void aSoundPlayedToItsEndIsReleasedByTheNext() {
		binder.play(app, "mp3/qingyin/a", callback, new Bundle(), "/PEP/BiaoRi/tone/");
		// Idling 100 ms past the media length lets the first sound complete. Its player is then
		// read from the service's private field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.MEDIA_DURATION_MS + 100));
		MediaPlayer first = ReflectionHelpers.getField(service, "player");
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(first).getState());
		binder.play(app, "mp3/qingyin/ka", callback, new Bundle(), "/PEP/BiaoRi/tone/");
		// Starting the next sound moves the completed player to END, meaning it was released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}
}
