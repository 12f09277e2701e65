package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of running the app under Robolectric, as a device would: it creates the
 * manifest's services and connects their binders, gives the MediaPlayer its media, starts the
 * activities the app starts and brings back the one below when the top one finishes.
 */
public class AppHost {

	/** How long each sound plays under Robolectric's MediaPlayer, which decodes nothing. */
	public static final int MEDIA_DURATION_MS = 10000;

	/**
	 * The application Robolectric set up for this run; services, the launch intent and started
	 * intents all go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The back stack, top at the head. Only the top is resumed; the ones below were paused and
	 * stopped when covered, so they can be restarted.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	/**
	 * The media info and storage sizes are set before any activity runs, and every service is
	 * bound here, so the app finds them from its first screen.
	 */
	public AppHost() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
		// an external storage of 4 GB (4 KB blocks), half of it free: StatFs knows no sizes itself
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// the tag file of the developer screen MiddleLessonTestActivity, as a developer's device holds it
		File test = new File(Environment.getExternalStorageDirectory(), "PEP/res_test.txt");
		test.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/data/res_test.txt"), test.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// GET_SERVICES is what fills info.services with the manifest's services.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
		for (ServiceInfo service : info.services) {
			ComponentName name = new ComponentName(app, service.name);
			// One instance per service, created once. Its binder is registered for an intent
			// naming only its component, so any bindService to that component gets this same
			// binder.
			Service instance = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class)).create().get();
			Intent intent = new Intent().setComponent(name);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, instance.onBind(intent));
		}
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * CLEAR_TASK destroys the whole stack. CLEAR_TOP counts only when an activity of the same
	 * class is already on the stack; otherwise it is a plain start. Example: stack C, B, A (C on
	 * top) and A started with CLEAR_TOP: the loop destroys C and B, the step below destroys A, and
	 * a new A is pushed.
	 */
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
					&& stack.stream().anyMatch(c -> c.get().getClass() == type);
			while (!stack.isEmpty() && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
					|| clearTop && stack.peek().get().getClass() != type)) {
				stack.pop().pause().stop().destroy();
			}
			if (clearTop) {
				// The matched instance goes too, so the activity gets a fresh onCreate with the
				// new intent, not onNewIntent.
				stack.pop().pause().stop().destroy();
			}
			if (!stack.isEmpty()) {
				// Stopped, not destroyed, so follow can bring it back when the new one finishes.
				stack.peek().pause().stop();
			}
			// setup() carries the new activity through create, start and resume until it is
			// visible.
			stack.push(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			// The shell prints this as the command's error.
			throw new IllegalArgumentException(e);
		}
		return current();
	}

	/** The activity on top, or null once the app has closed. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/**
	 * Lets the app run for the given time: the main looper's clock moves on while background
	 * threads (tasks, downloads, the server) work in real time; then follows the screens.
	 */
	public void settle(long millis) throws InterruptedException {
		long step = 100;
		// settle(1500) is 15 steps, each moving the looper clock 100 ms and sleeping 100 ms of
		// real time. With millis of 0 or less no step runs, but the final idle and follow still
		// do.
		for (long t = 0; t < millis; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			// Following after each step lets a screen started midway run its own timers in the
			// remaining steps.
			follow();
			if (current() != null) {
				// a frame of the whole screen: pagers, galleries and tab lines move on while they are drawn
				View screen = current().getWindow().getDecorView();
				if (frame.getWidth() != screen.getWidth() || frame.getHeight() != screen.getHeight()) {
					// Reallocated only when the screen size changes. The minimum of 1 is there
					// because a bitmap can't have a zero side.
					frame = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
				}
				// the frame's time, which a device's ViewRootImpl gives each frame and view animations run by
				ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
				screen.draw(new Canvas(frame));
			}
			// The real sleep lets the background threads keep pace with the looper's clock.
			Thread.sleep(step);
		}
		// Runs what is already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Starts what the app started, and returns to the screen below a finished one. */
	private void follow() {
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("(outside the app: " + next.getAction() + " " + next.getDataString() + ")");
			} else {
				start(next);
			}
		}
		// Kept so the code below can tell whether the top changed.
		ActivityController<? extends Activity> top = stack.peek();
		if (top != null && top.get().isFinishing()) {
			// Only the top was resumed, so only it needs pausing and stopping before destroy.
			top.pause().stop();
		}
		// destroy() returns its controller, never null here, so the && only makes destruction part
		// of the test. Short-circuit means only finishing activities are destroyed, at any depth.
		stack.removeIf(c -> c.get().isFinishing() && c.destroy() != null);
		// The new top was stopped when it was covered, so it is restarted and resumed. An empty
		// stack makes current() null, and the shell ends.
		if (top != stack.peek() && !stack.isEmpty()) {
			stack.peek().restart().resume();
		}
	}
}
