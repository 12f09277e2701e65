/*
 * Terminal front end that drives the app under Robolectric through typed commands. main starts the
 * local API server, stores its address in a system property, and runs run as a JUnit test so
 * Robolectric sets up the Android environment. run builds an AppHost, launches the app, and then
 * reads one command per line. It stops at quit, at end of input, or when the last activity closes.
 * Commands look for views only in the topmost window (popup, then dialog, then screen), act on
 * them, let the host advance time, and print the visible view tree as indented text.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import cn.jpush.android.api.JPushInterface;
import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric and reads a person's fingers and eyes from the
 * terminal. Commands: tap ID|TEXT, tap LIST-ID ROW, tap X Y, type ID TEXT, swipe ID left|right|up|down, back,
 * start ACTIVITY, push MESSAGE, wait MS, screen, shot FILE.png, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShell {

	public static void main(String[] args) throws Exception {
		// Set before JUnit runs the test, so the property is already in place when the app
		// launches.
		System.setProperty("biaori.server", ApiServer.start());
		Result result = JUnitCore.runClasses(AppShell.class);
		// The exit code is 0 only when run finished without a failure; each failure's stack trace
		// is printed first.
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private AppHost host;

	@Test
	public void run() throws Exception {
		host = new AppHost();
		host.launch();
		host.settle(300);
		screen();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		// prompt always returns true and sits in the condition only to print the prompt before
		// each read; the loop also ends once no activity is left.
		while (host.current() != null && prompt() && (line = in.readLine()) != null) {
			// At most three words: the third keeps the rest of the line, so "type name hello
			// world" gives the text "hello world".
			String[] words = line.trim().split("\\s+", 3);
			try {
				if (!command(words)) {
					break;
				}
			} catch (Exception e) {
				// An exception from one command is printed, and the shell keeps reading.
				System.out.println("! " + e);
			}
		}
		System.out.println("The app has closed.");
	}

	private boolean prompt() {
		System.out.print("> ");
		System.out.flush();
		return true;
	}

	private boolean command(String[] w) throws Exception {
		switch (w[0]) {
		case "tap":
			// Two numbers after tap mean a point on the screen, e.g. "tap 120 340"; this test
			// comes before the list-row and view cases.
			if (w.length > 2 && (w[1] + " " + w[2]).matches("\\d+ \\d+")) {
				// a finger at a point of the screen, taken by the top window
				View window = windows().get(0);
				int[] at = new int[2];
				window.getLocationOnScreen(at);
				long t = SystemClock.uptimeMillis();
				// dispatchTouchEvent takes positions relative to the view, so the window's screen
				// origin is subtracted; the up event follows the down 100 ms later.
				float x = Integer.parseInt(w[1]) - at[0], y = Integer.parseInt(w[2]) - at[1];
				window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
			} else if (w.length > 2 && w[2].matches("\\d+") && find(w[1]) instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) find(w[1]);
				int position = Integer.parseInt(w[2]);
				// The child index is the row position minus the first visible position: with rows
				// from 3 onward in view, row 5 is child 2. A null child means the row is not laid
				// out.
				if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
					// a row out of sight is brought into it first, as a finger would scroll to it
					list.setSelection(position);
					// The pause lets the list lay out again before the child is looked up a second
					// time.
					host.settle(200);
				}
				tap(list.getChildAt(position - list.getFirstVisiblePosition()));
			} else {
				// Otherwise the words are a view's id name or its whole text, e.g. "tap Sign in"
				// looks for the text "Sign in".
				tap(find(w.length > 2 ? w[1] + " " + w[2] : w[1]));
			}
			break;
		case "type":
			((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
			break;
		case "swipe":
			swipe(find(w[1]), w.length > 2 ? w[2] : "left");
			break;
		case "back":
			// A shown popup or dialog on top takes the back press; only otherwise does the
			// activity get a back key down and up.
			if (back(windows().get(0))) {
				break;
			}
			Activity activity = host.current();
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "start":
			host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), w[1]));
			break;
		case "push":
			// push, screen and shot return before the shared settle-and-print below, and quit ends
			// the loop.
			push(w.length > 2 ? w[1] + " " + w[2] : w[1]);
			return true;
		case "wait":
			host.settle(Long.parseLong(w[1]));
			break;
		case "screen":
			screen();
			return true;
		case "shot":
			shot(w[1]);
			return true;
		case "quit":
			return false;
		default:
			System.out.println("tap ID|TEXT, tap LIST-ID ROW, tap X Y, type ID TEXT, swipe ID left|right|up|down, back, start ACTIVITY, push MESSAGE, wait MS, screen, shot FILE.png, quit");
			return true;
		}
		// Every other command is followed by 1.5 s of app time and a fresh print, unless the last
		// activity has closed.
		host.settle(1500);
		if (host.current() != null) {
			screen();
		}
		return true;
	}

	/** The push service's part: the message as the SDK broadcasts it, then the notifications it posted. */
	private void push(String message) throws Exception {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notifications present before the broadcast are removed from the later list, so only
		// those posted in response to this message are printed.
		List<Notification> before = shadowOf(manager).getAllNotifications();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
		host.settle(300);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		posted.removeAll(before);
		for (Notification notification : posted) {
			// The tap target comes from the notification's pending intent: an activity class when
			// it names a component, otherwise its action and data.
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			System.out.println("-- notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText()
					+ " -> " + (tap.getComponent() != null ? tap.getComponent().getClassName() : tap.getAction() + " " + tap.getDataString()));
		}
		if (posted.isEmpty()) {
			System.out.println("-- no notification");
		}
	}

	/** The windows a person sees, top first: a dialog or popup of this screen, then the screen. */
	private List<View> windows() {
		// Only the most recent popup and the most recent dialog are checked, each only while
		// showing and belonging to the current activity; the activity's decor view always comes
		// last.
		List<View> roots = new ArrayList<>();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && ofThisScreen(popup.getContentView().getContext())) {
			roots.add(popup.getContentView());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && ofThisScreen(dialog.getContext())) {
			roots.add(dialog.getWindow().getDecorView());
		}
		roots.add(host.current().getWindow().getDecorView());
		return roots;
	}

	private boolean ofThisScreen(Context context) {
		// A dialog's or popup's context may wrap the activity in several ContextWrapper layers;
		// unwrapping stops at the first Activity or at a context that is no wrapper.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context == host.current();
	}

	/** A view on screen by id name, or by its text, as a finger can only reach those. */
	private View find(String key) {
		// getIdentifier gives 0 for an unknown id name, which skips the id search and goes
		// straight to an exact, case-sensitive text match.
		int id = host.current().getResources().getIdentifier(key, "id", host.current().getPackageName());
		// only the top window takes a finger: a dialog or popup covers the screen below it
		View root = windows().get(0);
		View view = id != 0 ? findShown(root, v -> v.getId() == id) : null;
		if (view == null) {
			view = findShown(root, v -> v instanceof TextView && key.equals(((TextView) v).getText().toString()));
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + key + " on this screen");
		}
		return view;
	}

	private View findShown(View view, Predicate<View> match) {
		// A hidden or fully clipped view prunes its whole subtree; the search goes depth-first in
		// child order, and the first match wins.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (match.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findShown(group.getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view, or the first clickable view or list row that holds it. */
	private void tap(View view) {
		// Walks up from the view through its parents. The first one with a click listener, or a
		// clickable CompoundButton, gets performClick. A view whose parent is an AdapterView is
		// clicked as that list's row, with its position and item id.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners() || v.isClickable() && v instanceof android.widget.CompoundButton) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** A finger drawn across the view; up and down scroll a list or a scroll view by most of its height. */
	private void swipe(View view, String way) {
		// Up scrolls forward by four fifths of the height, and down scrolls back: on a 1000 px
		// list that is +800 or -800 px.
		int dy = (way.equals("up") ? 1 : -1) * view.getHeight() * 4 / 5;
		if (way.equals("up") || way.equals("down")) {
			if (view instanceof AbsListView) {
				((AbsListView) view).scrollListBy(dy);
			} else {
				view.scrollBy(0, dy);
			}
			return;
		}
		// at a finger's pace, across half the view in 300 ms: a pager or the shelf moves on by one page or cover
		boolean right = way.equals("right");
		long t = SystemClock.uptimeMillis();
		// Any word but right swipes left. On an 800 px wide view a left swipe runs from x 600 to
		// 200 at mid-height, with twenty moves of 20 px each, 15 ms apart, and the up at 300 ms.
		float y = view.getHeight() / 2f, from = view.getWidth() * (right ? 0.25f : 0.75f), to = view.getWidth() * (right ? 0.75f : 0.25f);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15, MotionEvent.ACTION_MOVE, from + (to - from) * i / 20, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** Back on a shown dialog or popup closes it, as on a device. */
	private boolean back(View window) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Only a popup or dialog that is itself the given top window is closed; onBackPressed lets
		// the dialog run its own cancel handling.
		if (popup != null && popup.isShowing() && popup.getContentView() == window) {
			popup.dismiss();
			return true;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView() == window) {
			dialog.onBackPressed();
			return true;
		}
		return false;
	}

	private void screen() {
		System.out.println("[" + host.current().getClass().getSimpleName() + "]");
		List<View> roots = windows();
		// Windows print bottom first: the screen, then each window over it.
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (i < roots.size() - 1) {
				System.out.println("-- over it:");
			}
			print(roots.get(i), "  ");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
			// The reset keeps the same toast from being printed again by the next screen print.
			ShadowToast.reset();
		}
	}

	private void print(View view, String indent) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Ids are named only when their top byte is 0x7f, the app package's resource space:
		// 0x7f0a0012 >>> 24 is 0x7f. Framework ids are left unnamed.
		String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (view instanceof EditText ? "[edit] " : "") + ((TextView) view).getText() + (name != null ? "  #" + name : ""));
		} else if (view instanceof EditText) {
			System.out.println(indent + "[edit] " + ((EditText) view).getHint() + "  #" + name);
		}
		if (view instanceof ViewGroup) {
			boolean rows = view instanceof AdapterView;
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (rows) {
					// Adapter children are labelled with their adapter position (first visible
					// position plus child index), and their contents are indented four more
					// spaces.
					System.out.println(indent + "- row " + (((AdapterView<?>) view).getFirstVisiblePosition() + i));
				}
				print(group.getChildAt(i), rows ? indent + "    " : indent);
			}
		}
	}

	private void shot(String file) throws Exception {
		View view = host.current().getWindow().getDecorView();
		// The picture is drawn at the screen's current size, apart from the frame bitmap the host
		// keeps while settling.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
	}
}
