/*
 * Checks the book screen. It covers the unit and lesson rows, unit downloads from the test server
 * unpacked into external storage, pause and resume by Range, the refusal of a locked unit, and how
 * unit states are derived from folders and service events. A unit's state is read from the
 * files_states value of its group map: 0 once downloaded and unpacked, 1 while downloading, 3 when
 * paused, and 4 when its folder holds fewer than four entries. open builds the intent the way the
 * shelf does, download taps a unit's first lesson row and confirms, and GatedDownloads is a local
 * proxy that can hold a response half-sent.
 */
package com.DORLAVIO.biaori.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.TestServer;
import com.DORLAVIO.biaori.bean.DownLoadUnitInfo;
import com.DORLAVIO.biaori.mid.activity.MiddleLessonActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.ResourcesLoadTask;
import app.download.AppUtils;
import app.download.CallbackHolder;
import app.download.DownloadEvent;
import app.download.DownloadManager;
import app.download.FancyCoverFlow;
import app.download.UnitStateStore;
import app.download.UnzipTask;
import host.AppHost;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The book screen: its units and lessons, unit downloads from the stand-in, the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final File root = new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi");
	/**
	 * Controller of the book opened last, kept so a test can destroy the activity.
	 */
	private ActivityController<BookActivity> opened;

	@Before
	public void login() throws Exception {
		// Every test runs as a freshly registered user who is logged in.
		TestServer.login();
	}

	@Test
	public void shelfOpensBookWithItsUnitsAndLessons() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((FancyCoverFlow) main.findViewById(R.id.main_fancyCoverFlow)).performItemClick(null, 2, 2);
		BookActivity book = Robolectric.buildActivity(BookActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals(3, BookActivity.getGroups(book).size());
		// For this book, the wrapped list's adapter holds 12 rows across its three unit groups.
		assertEquals(12, rows(book).getAdapter().getCount());
		assertTrue(texts(book.getWindow().getDecorView(), new ArrayList<String>())
				.containsAll(Arrays.asList("中级", "第1单元", "新生活", "下载", "第1课", "新しい町")));
	}

	@Test
	public void freeUnitDownloadsUnpacksAndOpensItsLessons() throws Exception {
		// The second book's first unit is free, so tapping its lesson offers the download prompt
		// without a licence check.
		final BookActivity book = open(1, true);
		download(book, 0);
		// State 0 is reached only after the archive is unpacked, so the folder can be checked
		// right away.
		TestServer.waitFor(() -> "0".equals(state(book, 0)));
		assertTrue(new File(root, "book2/book2-unit1").list().length >= 4);
		// After unpacking, the .pep archive is gone and at least four entries remain in the unit
		// folder.
		assertFalse(new File(root, "book2/book2-unit1.pep").exists());

		rows(book).performItemClick(null, 0, 0);
		Intent lesson = shadowOf(book).getNextStartedActivity();
		assertEquals(MiddleLessonActivity.class.getName(), lesson.getComponent().getClassName());
		// The lesson path starts at the external storage root, and the position extra counts
		// lessons from 1.
		assertEquals("/PEP/BiaoRi/book2/book2-unit1/lesson1", lesson.getStringExtra(BookActivity.KEY_JSON_URL));
		assertEquals(1, lesson.getIntExtra(BookActivity.KEY_POSITION, 0));
		assertEquals("第1课 新しい町", lesson.getStringExtra(BookActivity.KEY_LESS_TITLE));
	}

	@Test
	public void pausedDownloadResumesFromItsPartialFile() throws Exception {
		// From here until close(), downloads go through the proxy, which holds every unranged body
		// after half its bytes.
		GatedDownloads gate = new GatedDownloads();
		try {
			final BookActivity book = open(0, true);
			download(book, 0);
			// State 1 shows that the first half has arrived while the rest is held back.
			TestServer.waitFor(() -> "1".equals(state(book, 0)));
			// The pause control is found by its label, and clickState taps the label's parent.
			clickState(book, "暂停");
			TestServer.waitFor(() -> "3".equals(state(book, 0)));
			// Releasing the gate lets the paused connection finish. Waiting for the task to leave
			// DownloadManager means the .pep.dl file no longer grows.
			gate.open.countDown();
			TestServer.waitFor(() -> DownloadManager.getInstance().getTask("book1-unit1") == null);
			long partial = new File(root, "book1/book1-unit1.pep.dl").length();
			// filesize in the group map is the whole archive's length, so a real partial lies
			// strictly between 0 and it.
			long size = Long.parseLong((String) ((Map<?, ?>) BookActivity.getGroups(book).get(0)).get("filesize"));
			assertTrue(partial > 0 && partial < size);
			assertEquals("3", unit("1", "book1-unit1").getDownState());

			clickState(book, "继续下载");
			// Resuming asks for confirmation again through the same prompt.
			ShadowDialog.getLatestDialog().findViewById(R.id.download_prompt_ok).performClick();
			TestServer.waitFor(() -> "0".equals(state(book, 0)));
			// Exactly one ranged request was made, and it starts at the partial file's length, so
			// the download continued rather than restarting.
			assertEquals(Arrays.asList("bytes=" + partial + "-"), gate.ranges);
			assertTrue(new File(root, "book1/book1-unit1").list().length >= 4);
			assertEquals("0", unit("1", "book1-unit1").getDownState());
		} finally {
			gate.close();
		}
	}

	@Test
	public void resumeStartsOverWhenTheServerSendsTheWholeFile() throws Exception {
		GatedDownloads gate = new GatedDownloads();
		try {
			// With ranged false, the proxy drops the Range header and the server sends the whole
			// file. Opening the latch first lets every body go out at once.
			gate.ranged = false;
			gate.open.countDown();
			byte[] archive;
			// Fetches the archive straight from the server to build a partial file half its
			// length.
			try (InputStream in = new URL(gate.stand + "/book1/book1-unit1.pep").openStream()) {
				archive = in.readAllBytes();
			}
			new File(root, "book1").mkdirs();
			// A .pep.dl of half the archive makes the app ask for bytes=half-; for a 1000-byte
			// archive that is bytes=500-.
			Files.write(new File(root, "book1/book1-unit1.pep.dl").toPath(), Arrays.copyOf(archive, archive.length / 2));
			final BookActivity book = open(0, true);
			download(book, 0);
			// A full unit folder at state 0 shows that the whole body was used rather than
			// appended to the partial.
			TestServer.waitFor(() -> "0".equals(state(book, 0)));
			assertEquals(Arrays.asList("bytes=" + archive.length / 2 + "-"), gate.ranges);
			assertTrue(new File(root, "book1/book1-unit1").list().length >= 4);
		} finally {
			gate.close();
		}
	}

	@Test
	public void lockedUnitIsRefusedWithTheServersBooks() throws Exception {
		final List<Object> loaded = new ArrayList<Object>();
		// Runs the resource load and waits for its callback, so the book opens after the server's
		// list of books has arrived.
		new ResourcesLoadTask(app, result -> loaded.add(result), false).execute();
		TestServer.waitFor(() -> !loaded.isEmpty());
		BookActivity book = open(1, false);
		// Row 4 lies in a unit past the free one. Tapping it gives the permission toast instead of
		// the download prompt, and no unit state is stored for book 2.
		rows(book).performItemClick(null, 4, 4);
		assertEquals("认证权限异常，请联网重新打开应用！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, new UnitStateStore(app).getUnits(2).size());
	}

	@Test
	public void unitIsDownloadedOnlyWhileItsFolderHoldsFourEntries() throws Exception {
		// book2-unit1 gets four entries and book2-unit2 only three; book2-unit3 has no folder but
		// a stored state of 0.
		for (String entry : new String[] { "book2-unit1/a", "book2-unit1/b", "book2-unit1/c", "book2-unit1/d",
				"book2-unit2/a", "book2-unit2/b", "book2-unit2/c" }) {
			new File(root, "book2/" + entry).mkdirs();
		}
		DownLoadUnitInfo gone = new DownLoadUnitInfo();
		gone.setBookId("2");
		gone.setUrlIdentifier("book2-unit3");
		gone.setDownState("0");
		UnitStateStore.save(gone);
		BookActivity book = open(1, false);
		// Only the four-entry folder counts as downloaded. Unit 2 gets 4 despite having three
		// entries, and unit 3's stored 0 is overwritten with 4.
		assertEquals(Arrays.asList("0", "4", "4"), Arrays.asList(state(book, 0), state(book, 1), state(book, 2)));
		assertEquals("0", unit("2", "book2-unit1").getDownState());
		assertEquals("4", unit("2", "book2-unit3").getDownState());
	}

	@Test
	public void bundledUnitIsNotUnpackedAgainOnceItsFolderIsThere() throws Exception {
		new AppHost();
		// The first run unpacks the unit. After one file is deleted, a second run leaves the
		// existing folder as it is, so the file stays missing.
		new UnzipTask().execute().get();
		File apps = new File(root, "book1/book1-unit1/lesson1/apps.dat");
		assertTrue(apps.delete());
		new UnzipTask().execute().get();
		assertFalse(apps.exists());
	}

	@Test
	public void serviceStatusCodesBecomeUnitStates() throws Exception {
		BookActivity book = open(1, true);
		DownloadEvent evt = new DownloadEvent();
		evt.urlIdentifier = "book2-unit2";
		evt.headId = "1";
		evt.downloadedBytes = 512;
		evt.totalSize = 1024;
		// Each service status maps to a state: 197 to 5, 0 to 0, 196 to 4, the unknown 9999 to 4,
		// and 198 to 3. The event's identifier, book2-unit2, is group 1.
		int[] codes = { 197, 0, 196, 9999, 198 };
		String[] states = { "5", "0", "4", "4", "3" };
		for (int i = 0; i < codes.length; i++) {
			evt.status = codes[i];
			CallbackHolder.getCallback().onStatusChanged(evt);
			assertEquals(states[i], state(book, 1));
		}
		// A progress event sets state 1 and copies downloadedBytes (512) into download_size as
		// text.
		evt.status = 203;
		CallbackHolder.getCallback().onProgress(evt);
		assertEquals("1", state(book, 1));
		assertEquals("512", ((Map<?, ?>) BookActivity.getGroups(book).get(1)).get("download_size"));
		// Status 192 on a progress event also leaves the unit at state 1.
		evt.status = 192;
		CallbackHolder.getCallback().onProgress(evt);
		assertEquals("1", state(book, 1));
		// a closed book's list takes no more events
		opened.destroy();
		// Destroying the activity clears the callback held by CallbackHolder.
		assertNull(CallbackHolder.getCallback());
	}

	/**
	 * Opens the book at index (0 is the first book) as the shelf does; with downloads, the book
	 * list binds the host's download service through a DataManager of this test's application
	 * (MyApplication keeps its first one for the JVM).
	 */
	private BookActivity open(int index, boolean downloads) throws Exception {
		if (downloads) {
			new AppHost();
			Field dataManager = MyApplication.class.getDeclaredField("dataManager");
			dataManager.setAccessible(true);
			// Setting the static field to null makes MyApplication create a new DataManager bound
			// to this test's host instead of reusing an earlier test's.
			dataManager.set(null, null);
		}
		Bundle bundle = new Bundle();
		bundle.putInt(MainActivity.EXTRA_POSITION, index);
		// The resource arrays carry an extra first entry, so book index i reads entry i+1 of each.
		bundle.putString(MainActivity.EXTRA_JSON_URL, app.getResources().getStringArray(R.array.book_res_path)[index + 1]);
		bundle.putString(MainActivity.EXTRA_RESOURCE_DOWNLOAD_PATH,
				app.getResources().getStringArray(R.array.resource_download_path)[index + 1]);
		bundle.putString(MainActivity.EXTRA_TITLE, app.getResources().getStringArray(R.array.main_titles)[index + 1]);
		Intent intent = new Intent(app, BookActivity.class).putExtra(MainActivity.EXTRA_BUNDLE, bundle);
		opened = Robolectric.buildActivity(BookActivity.class, intent).setup();
		// Idling runs the work posted during setup, so the groups are filled before the test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return opened.get();
	}

	/** Taps the unit's first lesson and confirms the download prompt. */
	private void download(BookActivity book, int unit) {
		// childStartIndex is the flat-list row of the unit's first lesson.
		int row = Integer.parseInt((String) ((Map<?, ?>) BookActivity.getGroups(book).get(unit)).get("childStartIndex"));
		rows(book).performItemClick(null, row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.download_prompt_ok).performClick();
	}

	private static ListView rows(BookActivity book) {
		return ((StickyListHeadersListView) book.findViewById(R.id.book_listview)).getWrappedList();
	}

	private static String state(BookActivity book, int unit) {
		return (String) ((Map<?, ?>) BookActivity.getGroups(book).get(unit)).get("files_states");
	}

	private DownLoadUnitInfo unit(String bookId, String urlIdentifier) {
		for (DownLoadUnitInfo unit : new UnitStateStore(app).getUnits(Integer.parseInt(bookId))) {
			if (unit.getUrlIdentifier().equals(urlIdentifier)) {
				return unit;
			}
		}
		// Returns null when the store holds no record with that identifier.
		return null;
	}

	/** Taps the header area that shows the given state text. */
	private static void clickState(BookActivity book, String text) {
		// Idles first so the header shows the latest state text before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		((View) find(book.getWindow().getDecorView(), text).getParent()).performClick();
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the label exactly, or
	 * null if none does.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Appends the text of every TextView, in depth-first order, to the given list and returns that
	 * list.
	 */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), into);
		}
		return into;
	}

	/**
	 * Downloads through a proxy to the stand-in that holds a whole archive back after its first
	 * half until opened, and notes the Range of each request (passed on while ranged).
	 */
	static class GatedDownloads {
		/**
		 * Counted down once to release held bodies. close() also counts it down, so no handler
		 * thread stays blocked.
		 */
		final CountDownLatch open = new CountDownLatch(1);
		/**
		 * Range headers in arrival order. Proxy threads write to it, and the test reads it only
		 * after its waits.
		 */
		final List<String> ranges = new ArrayList<String>();
		/**
		 * The real server address, captured before the property is pointed at the proxy.
		 */
		final String stand = System.getProperty(AppUtils.SERVER_PROPERTY);
		final HttpServer proxy;
		/**
		 * Volatile because proxy handler threads read it while the test thread sets it.
		 */
		volatile boolean ranged = true;

		GatedDownloads() throws Exception {
			// Port 0 lets the system pick a free port.
			proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			proxy.createContext("/", exchange -> {
				HttpURLConnection connection = (HttpURLConnection) new URL(stand + exchange.getRequestURI()).openConnection();
				String range = exchange.getRequestHeaders().getFirst("Range");
				// Every Range is recorded, but it is forwarded only while ranged is true.
				if (range != null) {
					if (ranged) {
						connection.setRequestProperty("Range", range);
					}
					ranges.add(range);
				}
				byte[] body;
				try (InputStream in = connection.getInputStream()) {
					body = in.readAllBytes();
				}
				// The server's status is passed through and the declared length is the whole body,
				// so a held response is half-sent rather than short.
				exchange.sendResponseHeaders(connection.getResponseCode(), body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					// An unranged request sends half its body and then blocks; a ranged one blocks
					// before any byte. For a 1000-byte body, 500 go out at once and 500 more once
					// the latch opens.
					int half = range == null ? body.length / 2 : 0;
					out.write(body, 0, half);
					out.flush();
					open.await();
					out.write(body, half, body.length - half);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			});
			// A cached pool gives each held request its own thread, so other requests are still
			// served.
			proxy.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			proxy.start();
			// Points the app at the proxy; close() puts the saved address back.
			System.setProperty(AppUtils.SERVER_PROPERTY, "http://127.0.0.1:" + proxy.getAddress().getPort());
		}

		void close() {
			// The latch is counted down before the stop, so blocked handlers can finish writing.
			open.countDown();
			System.setProperty(AppUtils.SERVER_PROPERTY, stand);
			proxy.stop(0);
		}
	}
}
