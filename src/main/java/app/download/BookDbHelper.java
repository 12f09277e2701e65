/*
 * Stores and reads per-user book records in the BOOK_STATE table of the database that
 * SqliteHelperBase provides. getBooksForUser runs queryBookStates for one user and turns each row
 * into a BookResourcesInfo through readBook. insertBook and updateBook write rows back, and the
 * batch methods loop over them. The activation code is stored encoded through ActivationCodeCodec
 * and decoded again in readBook, so writes and reads must keep going through that codec.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.DORLAVIO.biaori.bean.BookResourcesInfo;

import java.util.ArrayList;
import java.util.List;

public class BookDbHelper extends SqliteHelperBase {
	private static final String COLUMN_USER_ID = "userId";
	private static final String COLUMN_USER_NAME = "userName";
	private static final String COLUMN_BOOK_ID = "bookId";
	private static final String COLUMN_BOOK_NAME = "bookName";
	private static final String COLUMN_BOOK_STATE = "bookState";
	private static final String COLUMN_ACTIVATION_CODE = "activationCode";
	private static final String COLUMN_ACTIVATION_TIME = "activationTime";
	private static final String COLUMN_SDCARD_URL = "sdcardUrl";
	private static final String COLUMN_DOWNLOAD_URL = "downloadUrl";

	/**
	 * Unlike the private column names, the sign column and table name are public constants that
	 * other classes can reference.
	 */
	public static final String COLUMN_SIGN="sign";

	public static final String TABLE_BOOK_STATE = "BOOK_STATE";

	public BookDbHelper(Context context) {
		super(context);
		Logger.log("BookDBHelper","============BookDBHelper new==============");
	}

	/**
	 * Returns an open cursor that the caller must close, as getBooksForUser does. The "1=1" term
	 * is always true, so rows are filtered only by userId.
	 */
	public Cursor queryBookStates(int userId) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ").append(TABLE_BOOK_STATE)
				.append(" WHERE 1=1 AND ").append(COLUMN_USER_ID + "=")
				.append(userId).append(";");
		Cursor cursor = getDatabase().rawQuery(sb.toString(), null);
		return cursor;
	}

	/**
	 * A user with no rows gets an empty list rather than null. The cursor is closed only after
	 * every row has been copied into a BookResourcesInfo.
	 */
	public List<BookResourcesInfo> getBooksForUser(int userId) {
		List<BookResourcesInfo> bookStates = new ArrayList<BookResourcesInfo>();
		Cursor cursor = queryBookStates(userId);
		logCursor(cursor);
		while (cursor.moveToNext()) {
			bookStates.add(readBook(cursor));
		}
		cursor.close();
		return bookStates;
	}

	/**
	 * Returns silently, inserting nothing, when the user name is null or empty or the userId is
	 * -1. insertBook repeats these checks, so calling it directly is guarded the same way.
	 */
	public void insertBooks(List<BookResourcesInfo> books, int userId, String userName) {
		if (userName == null || TextUtils.isEmpty(userName))
			return;
		if (userId == -1)
			return;
		for (BookResourcesInfo info : books) {
			insertBook(info, userId, userName);
		}
	}

	public void insertBook(BookResourcesInfo info, int userId, String userName) {
		Logger.log("insertBookState","============insertBookState start==============");
		Logger.log("insertBookState","getBookName:"+info.getBookName()+"|getSign:"+info.getSign());
		if (userName == null || TextUtils.isEmpty(userName))
			return;
		if (userId == -1)
			return;
		// A book without a code or a name is skipped. The code becomes the bookId column that
		// updateBook uses to find the row again.
		if (TextUtils.isEmpty(info.getBookCode())
				|| TextUtils.isEmpty(info.getBookName()))
			return;
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_ID, userId);
		values.put(COLUMN_USER_NAME, userName);
		values.put(COLUMN_BOOK_ID, info.getBookCode());
		values.put(COLUMN_BOOK_NAME, info.getBookName());
		values.put(COLUMN_BOOK_STATE, info.getState());
		values.put(COLUMN_ACTIVATION_CODE, ActivationCodeCodec.encode(info
				.getJhCode()));
		values.put(COLUMN_ACTIVATION_TIME, info.getActivationTime());
		values.put(COLUMN_DOWNLOAD_URL, info.getDownloadUrl());
		values.put(COLUMN_SDCARD_URL, info.getSdPath());
		values.put(BookDbHelper.COLUMN_SIGN, info.getSign());
		// The null second argument means no placeholder column is used for an empty insert.
		getDatabase().insert(TABLE_BOOK_STATE, null, values);
	}

	/**
	 * 更新书籍列表信息
	 */
	public void updateBooks(List<BookResourcesInfo> books, int userId) {
		for (BookResourcesInfo info : books) {
			updateBook(info, userId);
		}
	}

	/**
	 * 更新书籍信息
	 */
	public void updateBook(BookResourcesInfo book, int userId) {
		// Only state, activation code, activation time and sign are rewritten. Name, download URL
		// and SD-card path keep the values written by insertBook.
		if (userId == -1)
			return;
		ContentValues values = new ContentValues();
		values.put(COLUMN_BOOK_STATE, book.getState());
		values.put(COLUMN_ACTIVATION_CODE, ActivationCodeCodec.encode(book
				.getJhCode()));
		values.put(COLUMN_ACTIVATION_TIME, book.getActivationTime());
		values.put(COLUMN_SIGN,book.getSign());
		// The book code is passed as a bound argument, while userId is concatenated. If no row
		// matches both, the update changes nothing and no row is created.
		String whereClause = COLUMN_BOOK_ID + "=? AND "
				+ COLUMN_USER_ID + "=" + userId;
		getDatabase().update(TABLE_BOOK_STATE, values, whereClause,
				new String[] { String.valueOf(book.getBookCode()) });
	}

	/**
	 * Reads columns by name, so it does not depend on column order in the SELECT * result.
	 */
	private BookResourcesInfo readBook(Cursor cursor) {
		BookResourcesInfo info = new BookResourcesInfo();
		info.setState(cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_STATE)));
		info.setBookName(cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_NAME)));
		info.setBookCode(cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID)));
		info.setJhCode(ActivationCodeCodec.decode(cursor.getString(cursor
				.getColumnIndex(COLUMN_ACTIVATION_CODE))));
		info.setDownloadUrl(cursor.getString(cursor
				.getColumnIndex(COLUMN_DOWNLOAD_URL)));
		info.setSdPath(cursor.getString(cursor
				.getColumnIndex(COLUMN_SDCARD_URL)));
		info.setActivationTime(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVATION_TIME)));
		info.setSign(cursor.getString(cursor.getColumnIndex(COLUMN_SIGN)));
		return info;
	}

}
