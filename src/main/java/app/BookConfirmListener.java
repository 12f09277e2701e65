/*
 * Dialog button handler for the book choice. On a press it takes the book at index which from the
 * choose-book screen's list and starts the activation screen, passing that book's name and code as
 * extras.
 */
package app;

import android.content.DialogInterface;
import android.content.Intent;

import com.DORLAVIO.biaori.activity.ActivationActivity;
import com.DORLAVIO.biaori.activity.ChooseBookActivity;
import com.DORLAVIO.biaori.bean.BookResourcesInfo;

/**
 * Confirms the chosen book: opens its activation page.
 */
public class BookConfirmListener implements DialogInterface.OnClickListener {

	private final ChooseBookActivity activity;
	private final int which;

	public BookConfirmListener(ChooseBookActivity activity, int which) {
		this.activity = activity;
		this.which = which;
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {
		// The index is the one fixed at construction; the button argument the dialog passes in is
		// not used.
		BookResourcesInfo book = (BookResourcesInfo) ChooseBookActivity.getBookList(activity).get(which);
		Intent intent = new Intent(activity, ActivationActivity.class);
		intent.putExtra("bookName", book.getBookName());
		intent.putExtra("bookId", book.getBookCode());
		activity.startActivity(intent);
	}
}
