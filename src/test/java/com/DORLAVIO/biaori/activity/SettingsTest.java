/*
 * Exercises the settings list and each screen it opens, for a user logged into the test server
 * before every test. The row test clicks rows and checks which activity and title each one starts.
 * Other tests drive the inbox paging, device list, about text, reading options, password change
 * and logout prompt. Each screen is built through start(), which supplies the title extra. The
 * password test ends by logging in again with the new password, using the user returned by
 * login().
 */
package com.DORLAVIO.biaori.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.TestServer;
import com.DORLAVIO.biaori.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.FontSizes;
import app.download.AppSession;
import app.download.DicateDialogFragment;
import app.download.FontSizeHelper;

/** The settings rows and their screens, logged in on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private UserInfo user;

	@Before
	public void login() throws Exception {
		// The returned user is kept so the password test can log in again under the same name.
		user = TestServer.login();
	}

	@Test
	public void rowsOpenTheirScreensAndUnreadBadgeShows() throws Exception {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.setting_listview);
		// The badge sits in the first row's view. It appears once the unread count comes back from
		// the server.
		final View badge = list.getChildAt(0).findViewById(R.id.set_item1_tip);
		TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		String[] titles = settings.getResources().getStringArray(R.array.setting_item_title);
		// rows and screens are parallel arrays. For example, i = 5 clicks row 7 and expects
		// AboutActivity with titles[7] as its title extra. Row 5 opens a dialog fragment instead
		// of an activity and is checked after the loop. Row 6 is not clicked here.
		int[] rows = { 0, 1, 2, 3, 4, 7 };
		Class<?>[] screens = { InboxActivity.class, ReadSetActivity.class, ResourcesManageActivity.class,
				DeviceManageActivity.class, ModifyPasswordActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			list.performItemClick(null, rows[i], rows[i]);
			// getNextStartedActivity removes the intent it returns, so each loop step reads only
			// the intent its own click started.
			Intent next = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(titles[rows[i]], next.getStringExtra("title"));
		}
		// The badge is hidden once the inbox row has been opened.
		assertEquals(View.GONE, badge.getVisibility());

		list.performItemClick(null, 5, 5);
		// The dialog fragment is added through a pending transaction; executing it first lets the
		// lookup by the empty tag find it.
		settings.getFragmentManager().executePendingTransactions();
		assertTrue(settings.getFragmentManager().findFragmentByTag("") instanceof DicateDialogFragment);
	}

	@Test
	public void inboxLoadsPagesOfEightThenMore() throws Exception {
		InboxActivity inbox = start(InboxActivity.class);
		final ListView list = (ListView) inbox.findViewById(R.id.inbox_listview);
		// The first page has 8 messages plus the load-more footer, so the adapter count is 9.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 8 + 1);
		// Items are maps keyed by "title". The newest message, number 10, comes first.
		assertEquals("学习提示 10", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
		View footer = list.getAdapter().getView(8, null, list);
		TextView more = (TextView) footer.findViewById(R.id.load_more_text);
		assertEquals(inbox.getString(R.string.load_more_nomal), more.getText().toString());

		// Selecting the footer and idling 100 ms lets the list finish scrolling to it before the
		// footer is clicked.
		list.setSelection(8);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		footer.performClick();
		// The second page adds the remaining 2 messages: 10 plus the footer gives 11. The footer
		// text then switches to the finished wording.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 10 + 1);
		assertEquals(inbox.getString(R.string.load_more_finish), more.getText().toString());
	}

	@Test
	public void devicesShowThisDeviceAndAboutTheVersion() throws Exception {
		DeviceManageActivity devices = start(DeviceManageActivity.class);
		final ListView list = (ListView) devices.findViewById(R.id.device_listview);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The only device listed is this one, so its unbind slot shows the local-device label
		// instead of an unbind action.
		assertEquals("本机", text(row, R.id.device_list_unbind));

		AboutActivity about = start(AboutActivity.class);
		assertEquals("版本：1.0", text(about.getWindow().getDecorView(), R.id.about_version));
	}

	@Test
	public void textSizeAndReadAudioSwitchPersist() throws Exception {
		// readAudio lives in the default shared preferences, which both ReadSetActivity instances
		// read.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		ReadSetActivity read = start(ReadSetActivity.class);
		TextView sample = (TextView) read.findViewById(R.id.read_exm_text);
		read.findViewById(R.id.read_l).performClick();
		// The large choice maps to FontSizes.SIZES[2]. The sample's pixel size is that sp value
		// times scaledDensity, for example 20 sp × 1.5 = 30 px.
		assertEquals(FontSizes.SIZES[2], FontSizeHelper.getSize(read));
		assertEquals(FontSizes.SIZES[2] * read.getResources().getDisplayMetrics().scaledDensity, sample.getTextSize(), 0.01f);
		read.findViewById(R.id.swit).performClick();
		// The default of true in getBoolean means the wait passes only once false has actually
		// been stored.
		TestServer.waitFor(() -> !prefs.getBoolean("readAudio", true));

		// A second screen reads the stored state back: the large marker shows and the medium
		// marker hides. Toggling again must store true, which the false default makes visible.
		read = start(ReadSetActivity.class);
		assertEquals(View.VISIBLE, read.findViewById(R.id.read_l_click).getVisibility());
		assertEquals(View.INVISIBLE, read.findViewById(R.id.read_m_click).getVisibility());
		read.findViewById(R.id.swit).performClick();
		TestServer.waitFor(() -> prefs.getBoolean("readAudio", false));
	}

	@Test
	public void changePasswordRefusesWrongOldOneThenNewOneLogsIn() throws Exception {
		final ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
		type(modify, R.id.modify_old_psw, "wrong");
		type(modify, R.id.modify_new_psw1, "newsecret");
		// The two new passwords differ only in the case of the last letter. The screen refuses
		// them with the unequal message right after the click.
		type(modify, R.id.modify_new_psw2, "newsecreT");
		modify.findViewById(R.id.modify_qr).performClick();
		assertEquals(modify.getString(R.string.modify_new_psw_unequals), ShadowToast.getTextOfLatestToast());
		type(modify, R.id.modify_new_psw2, "newsecret");
		modify.findViewById(R.id.modify_qr).performClick();
		// The server rejects the wrong old password, and the screen stays open so the user can
		// retry.
		TestServer.waitFor(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(modify.isFinishing());

		type(modify, R.id.modify_old_psw, "secret");
		modify.findViewById(R.id.modify_qr).performClick();
		// With the right old password the change succeeds and the screen finishes itself.
		TestServer.waitFor(modify::isFinishing);
		assertEquals(modify.getString(R.string.modify_result_success), ShadowToast.getTextOfLatestToast());

		// Logging out and back in with the new password, reaching MainActivity, proves the server
		// stored the change.
		AppSession.getInstance().logout(modify);
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_username, user.getUserName());
		type(login, R.id.login_psw, "newsecret");
		login.findViewById(R.id.login_qr).performClick();
		TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutAfterConfirmReturnsToIndex() throws Exception {
		final SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.setting_listview);
		// Row 8 is the logout row; its image is the control that opens the confirm prompt.
		View logout = list.getAdapter().getView(8, null, list).findViewById(R.id.set_item2_img);
		logout.performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// In this prompt the positive button only dismisses it and the user stays logged in. The
		// negative button, used next, logs out.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertTrue(AppSession.getInstance().isLoggedIn(settings));

		logout.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals(IndexActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppSession.getInstance().isLoggedIn(settings));
	}

	private static <T extends Activity> T start(Class<T> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", "标题");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
