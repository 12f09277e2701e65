package com.DORLAVIO.biaori.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.DORLAVIO.biaori.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.ToneDbState;
import host.AppHost;

/** The player's rules: no sound before the tone table is loaded, and a missing sound ends at once. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Bundle> done = new ArrayList<Bundle>();
	private final PlayerService.BundleCallback callback = done::add;
	private PlayerService.PlayerBinder binder;

	@Before
	public void bind() throws Exception {
		new AppHost();
		binder = (PlayerService.PlayerBinder) Robolectric.setupService(PlayerService.class).onBind(null);
		TestServer.waitFor(() -> ToneDbState.loaded);
	}

	@Test
	public void noSoundUntilTheToneTableIsLoaded() throws Exception {
		ToneDbState.loaded = false;
		Bundle bundle = new Bundle();
		binder.play(app, "mp3/qingyin/a", callback, bundle, "/PEP/BiaoRi/tone/");
		assertEquals(1, done.size());
		assertEquals(-1, binder.getDuration());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/tone/mp3/qingyin/a.pepm").exists());
		TestServer.waitFor(() -> ToneDbState.loaded);
	}

	@Test
	public void aSoundThatIsNotThereEndsAtOnce() {
		binder.play(app, "mp3/qingyin/xx", callback, new Bundle(), "/PEP/BiaoRi/tone/");
		assertEquals(1, done.size());
		assertEquals(-1, binder.getDuration());
	}
}
