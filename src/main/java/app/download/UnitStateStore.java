/*
 * Reads and writes the download records of book units, one row per url_identifier. Each static
 * write opens its own store on the application context and closes it when done, while getUnits
 * reads through the instance it is called on.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.DORLAVIO.biaori.MyApplication;
import com.DORLAVIO.biaori.bean.DownLoadUnitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The units' download records (table DOWNLOAD_UNIT), one per url_identifier.
 */
public class UnitStateStore extends SqliteHelperBase {

	public static final String TABLE_DOWNLOAD_UNIT = "DOWNLOAD_UNIT";

	public UnitStateStore(Context context) {
		super(context);
	}

	public List<DownLoadUnitInfo> getUnits(int bookId) {
		List<DownLoadUnitInfo> units = new ArrayList<DownLoadUnitInfo>();
		// Rows are matched by the book id as text; a book with no records gives an empty list.
		Cursor cursor = getDatabase().query(TABLE_DOWNLOAD_UNIT, null, "bookId=?",
				new String[] { String.valueOf(bookId) }, null, null, null);
		while (cursor.moveToNext()) {
			DownLoadUnitInfo unit = new DownLoadUnitInfo();
			// Columns are looked up by name, so their order in the table does not matter.
			unit.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
			unit.setBookName(cursor.getString(cursor.getColumnIndex("bookName")));
			unit.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
			unit.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
			unit.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloadedSize")));
			unit.setDownState(cursor.getString(cursor.getColumnIndex("downState")));
			unit.setUrlIdentifier(cursor.getString(cursor.getColumnIndex("urlIdentifier")));
			unit.setTargetPath(cursor.getString(cursor.getColumnIndex("targetPath")));
			unit.setTempPathDownload(cursor.getString(cursor.getColumnIndex("tempPathDownload")));
			unit.setTempPathZip(cursor.getString(cursor.getColumnIndex("tempPathZip")));
			units.add(unit);
		}
		// The cursor is closed after the last row; the store itself stays open.
		cursor.close();
		return units;
	}

	/** Stores the unit's record in place of the one with its url_identifier. */
	public static void save(DownLoadUnitInfo unit) {
		ContentValues values = new ContentValues();
		values.put("bookId", unit.getBookId());
		values.put("bookName", unit.getBookName());
		values.put("fileName", unit.getFileName());
		values.put("fileSize", unit.getFileSize());
		values.put("downloadedSize", unit.getDownloadedSize());
		values.put("downState", unit.getDownState());
		values.put("urlIdentifier", unit.getUrlIdentifier());
		values.put("targetPath", unit.getTargetPath());
		values.put("tempPathDownload", unit.getTempPathDownload());
		values.put("tempPathZip", unit.getTempPathZip());
		UnitStateStore store = new UnitStateStore(MyApplication.getInstance());
		// Deleting before inserting replaces any earlier row for this identifier rather than
		// adding one beside it; with no old row the delete removes nothing and the insert adds a
		// new one.
		store.getDatabase().delete(TABLE_DOWNLOAD_UNIT, "urlIdentifier=?",
				new String[] { unit.getUrlIdentifier() });
		store.getDatabase().insert(TABLE_DOWNLOAD_UNIT, null, values);
		store.close();
	}

	/** Sets a unit's state, and its downloaded size unless that is negative. */
	public static void setState(String urlIdentifier, String state, long downloadedSize) {
		ContentValues values = new ContentValues();
		values.put("downState", state);
		// A negative size, such as -1, keeps the stored size and changes only the state.
		if (downloadedSize >= 0) {
			values.put("downloadedSize", downloadedSize);
		}
		UnitStateStore store = new UnitStateStore(MyApplication.getInstance());
		// An update changes only existing rows: an identifier with no record is left without one.
		store.getDatabase().update(TABLE_DOWNLOAD_UNIT, values, "urlIdentifier=?",
				new String[] { urlIdentifier });
		store.close();
	}
}
