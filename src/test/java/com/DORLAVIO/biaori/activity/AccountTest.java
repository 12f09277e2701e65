package com.DORLAVIO.biaori.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.download.AppSession;
import app.download.AppUtils;

/** Register, login and reset password against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void startServer() throws Exception {
		// Only the server is needed here; tests that need an account register their own.
		TestServer.start();
	}

	@Test
	public void registerChoosesBookThenActivationIsRefusedAndPassGoesToShelf() throws Exception {
		EmailActivity email = Robolectric.setupActivity(EmailActivity.class);
		// The nanoTime suffix makes the address new on each run, so the server does not report it
		// as taken.
		type(email, R.id.reg_e, "new" + System.nanoTime() + "@example.com");
		Intent next = clickAndWaitForStart(email, R.id.reg_email_qr);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

		// Building from the captured Intent carries over whatever extras the email screen passed
		// on.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		type(register, R.id.reg_new_user, "reg" + System.nanoTime());
		type(register, R.id.reg_new_psw, "secret");
		type(register, R.id.reg_new_repsw, "secret");
		next = clickAndWaitForStart(register, R.id.reg_complete);
		assertEquals(ChooseBookActivity.class.getName(), next.getComponent().getClassName());
		// Completing registration has already logged the new user in by the time the book chooser
		// starts.
		assertTrue(AppSession.getInstance().isLoggedIn(register));

		final ChooseBookActivity choose = Robolectric.buildActivity(ChooseBookActivity.class, next).setup().get();
		ListView books = (ListView) choose.findViewById(R.id.reg_jh_listview);
		// getView(1) builds the second book's row apart from the list, and clicking it selects
		// that book; the activation intent below names it by its bookName extra.
		books.getAdapter().getView(1, null, books).performClick();
		choose.findViewById(R.id.reg_jh_qr).performClick();
		// Choosing the dialog's negative button is what leads on to the activation screen, as the
		// next assertions check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.waitFor(() -> shadowOf(choose).peekNextStartedActivity() != null);
		next = shadowOf(choose).getNextStartedActivity();
		assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("中级", next.getStringExtra("bookName"));

		ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, next).setup().get();
		final View codeInput = activation.findViewById(R.id.reg_code_input);
		type(activation, R.id.reg_code_input, "ABCD-1234");
		activation.findViewById(R.id.reg_code_top).performClick();
		// The code input becoming visible again marks the server's refusal as handled, and the
		// toast carries the server's own text.
		TestServer.waitFor(() -> codeInput.getVisibility() == View.VISIBLE);
		assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
		// The bottom button passes over activation and starts MainActivity directly.
		activation.findViewById(R.id.reg_code_bottom).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void takenEmailOffersLoginUntilEdited() throws Exception {
		UserInfo user = TestServer.login();
		EmailActivity email = Robolectric.setupActivity(EmailActivity.class);
		final Button send = (Button) email.findViewById(R.id.reg_email_qr);
		type(email, R.id.reg_e, user.getUserName() + "@example.com");
		send.performClick();
		final String login = email.getString(R.string.reg1_btn_jump_login);
		// The send button is relabelled to the jump-to-login text once the server reports the
		// address taken. A second click then opens login with the user name as an extra instead of
		// sending again.
		TestServer.waitFor(() -> login.equals(send.getText().toString()));
		send.performClick();
		Intent next = shadowOf(email).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(user.getUserName(), next.getStringExtra("userName"));

		// Editing the address restores the original label, so the button no longer offers login.
		type(email, R.id.reg_e, "other@example.com");
		assertEquals(email.getString(R.string.reg1_btn_text), send.getText().toString());
	}

	@Test
	public void loginReachesShelf() throws Exception {
		UserInfo user = TestServer.login();
		// Logging out right after registration makes the login below start from an empty session.
		AppSession.getInstance().logout(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_username, user.getUserName());
		type(login, R.id.login_psw, "secret");
		Intent next = clickAndWaitForStart(login, R.id.login_qr);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The session now holds the same user id that registration returned.
		assertEquals(user.getUserId(), AppSession.getInstance().getUserInfo(login).getUserId());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		UserInfo user = TestServer.login();
		AppSession.getInstance().logout(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_username, user.getUserName());
		type(login, R.id.login_psw, "wrong");
		login.findViewById(R.id.login_qr).performClick();
		// Waits for any toast and then checks its text. No activity starts and the session stays
		// logged out.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(AppSession.getInstance().isLoggedIn(login));
	}

	@Test
	public void unreachableServerShowsLoginError() throws Exception {
		// The current server property is saved so the finally block can restore it for later
		// tests. Port 1 on localhost refuses the connection, which takes the network-failure path.
		String server = System.getProperty(AppUtils.SERVER_PROPERTY);
		System.setProperty(AppUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
		try {
			LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
			type(login, R.id.login_username, "someone");
			type(login, R.id.login_psw, "secret");
			login.findViewById(R.id.login_qr).performClick();
			TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// A failed connection shows the app's own login_error string, not a server message.
			assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty(AppUtils.SERVER_PROPERTY, server);
		}
	}

	@Test
	public void formsRefuseEmptyFieldsAndDifferentPasswords() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// With both fields empty, the user name is checked first; the password is checked only
		// once a name is present.
		login.findViewById(R.id.login_qr).performClick();
		assertEquals(login.getString(R.string.user_empty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username, "someone");
		login.findViewById(R.id.login_qr).performClick();
		assertEquals(login.getString(R.string.psw_empty), ShadowToast.getTextOfLatestToast());

		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.reg_new_user, "someone");
		type(register, R.id.reg_new_psw, "secret");
		// The repeated password differs only in letter case, so the comparison is case-sensitive.
		type(register, R.id.reg_new_repsw, "secreT");
		register.findViewById(R.id.reg_complete).performClick();
		assertEquals(register.getString(R.string.newpsw_input_error), ShadowToast.getTextOfLatestToast());
		// A request would have shown its progress dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void resetPasswordAnswers() throws Exception {
		UserInfo user = TestServer.login();
		ResetPasswordActivity reset = Robolectric.setupActivity(ResetPasswordActivity.class);
		final View tips = reset.findViewById(R.id.reset_psw_success_tips);
		type(reset, R.id.reset_psw_username, user.getUserName());
		// A known user paired with a different e-mail gets the server's mismatch message as a
		// toast.
		type(reset, R.id.reset_psw_e, "someone.else@example.com");
		reset.findViewById(R.id.reset_psw_qr).performClick();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名与邮箱不匹配", ShadowToast.getTextOfLatestToast());

		type(reset, R.id.reset_psw_e, user.getUserName() + "@example.com");
		reset.findViewById(R.id.reset_psw_qr).performClick();
		// A matching pair shows the success tips, and the same button is relabelled with the
		// reset_psw_btn_openie text.
		TestServer.waitFor(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals(reset.getString(R.string.reset_psw_btn_openie),
				((Button) reset.findViewById(R.id.reset_psw_qr)).getText().toString());
	}

	/**
	 * setText fires the field's TextWatchers just as typing would, which the taken-email test
	 * relies on when it edits the address.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Intent clickAndWaitForStart(final Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		// Polls with peek so nothing is consumed while waiting. getNextStartedActivity then takes
		// the intent off the shadow's queue, so later checks see only newer starts.
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
