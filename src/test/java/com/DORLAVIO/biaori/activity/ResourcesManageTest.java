/*
 * Tests the resource-management screen for a user logged into the test server. Before each test,
 * one lesson file is written under the first book's folder on external storage, and the screen is
 * opened. The first test checks the book rows and their states, and shows the delete button only
 * for a book that has files on disk. It then checks that confirming a delete removes that book's
 * folder. The second test goes through the activation dialog and ends with a code the server
 * refuses.
 */
package com.DORLAVIO.biaori.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The resources screen: the user's books from the stand-in, their files, their activation. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesManageTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ListView list;

	@Before
	public void openWithUsersBooks() throws Exception {
		TestServer.login();
		// The lesson folder plus a one-byte apps.dat give the first book files on disk. The
		// assertions below rely on this: row 0 shows its delete button and row 1 hides it.
		new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/book1/book1-unit1/lesson1").mkdirs();
		Files.write(new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/book1/book1-unit1/lesson1/apps.dat")
				.toPath(), new byte[] { 1 });
		// setup() runs the create, start and resume steps, so the book request is already under
		// way when the wait below begins.
		ResourcesManageActivity screen = Robolectric.buildActivity(ResourcesManageActivity.class,
				new Intent(app, ResourcesManageActivity.class).putExtra("title", "资源管理")).setup().get();
		list = (ListView) screen.findViewById(R.id.res_listview);
		// The list gets its adapter only after the books arrive, so each test waits for it rather
		// than reading an empty list.
		TestServer.waitFor(() -> list.getAdapter() != null);
	}

	@Test
	public void listsBooksWithStatesAndDeletesABooksFiles() throws Exception {
		// The server's book list for this user has three entries, one row each.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("初级", text(first, R.id.res_item_title));
		assertEquals("未激活", text(first, R.id.res_item_state));
		View noFiles = list.getAdapter().getView(1, null, list);
		// A book with no files keeps its delete button INVISIBLE, not GONE, so the row layout does
		// not shift.
		assertEquals(View.INVISIBLE, noFiles.findViewById(R.id.res_item_rbtn).getVisibility());
		// the row recycled for a book with files shows its delete button again
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, noFiles, list).findViewById(R.id.res_item_rbtn)
				.getVisibility());

		// Deleting takes two clicks: the row's button opens a confirm dialog, and its positive
		// button performs the delete.
		first.findViewById(R.id.res_item_rbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the confirm click posts, so the folder, toast and
		// row checks see its result.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "PEP/BiaoRi/book1").exists());
		assertEquals("资源已删除", ShadowToast.getTextOfLatestToast());
		// A freshly built row for the same book now hides its button, because its files are gone.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.res_item_rbtn)
				.getVisibility());
	}

	@Test
	public void activationCodeForABookIsRefused() throws Exception {
		// Tapping the state text of the second book opens the activation dialog listing books to
		// activate.
		list.getAdapter().getView(1, null, list).findViewById(R.id.res_item_state).performClick();
		ListView books = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.res_jh_listview);
		// Confirming before a book is chosen only shows the select prompt; the dialog stays as the
		// latest one.
		ShadowDialog.getLatestDialog().findViewById(R.id.device_dialog_code_prompt_ok).performClick();
		assertEquals(app.getString(R.string.reg3_select_text), ShadowToast.getTextOfLatestToast());
		// After a book in the dialog is picked, the same confirm button opens the code-input
		// dialog, which then becomes the latest dialog.
		books.getAdapter().getView(1, null, books).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.device_dialog_code_prompt_ok).performClick();

		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.device_dialog_code_input)).setText("ABCD-1234");
		ShadowDialog.getLatestDialog().findViewById(R.id.device_dialog_code_input_ok).performClick();
		// The server's refusal arrives asynchronously, so the test waits for its toast text.
		TestServer.waitFor(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code leaves the book's state unchanged.
		assertEquals("未激活", text(list.getAdapter().getView(1, null, list), R.id.res_item_state));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
