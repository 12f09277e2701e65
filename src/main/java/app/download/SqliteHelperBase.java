package app.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.DORLAVIO.biaori.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's one database, shared by the helpers of its tables (the tone table, the books'
 * states). The first open makes its tables from res/raw/createdb and fills them from
 * res/raw/initdata.
 */
public class SqliteHelperBase extends SQLiteOpenHelper {

	private static final String DB_NAME = "biaori.db";
	private static final int DB_VERSION = 1;

	private final Context context;
	protected SQLiteDatabase db;

	public SqliteHelperBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		// One open at a time, so that two helpers never make the tables together.
		synchronized (SqliteHelperBase.class) {
			// The database stays open from construction on, and callers end it with close().
			db = getWritableDatabase();
		}
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	/** Logs the size of a query's result; the cursor stays where it is. */
	public void logCursor(Cursor cursor) {
		Logger.debug("cursor: " + cursor.getCount() + " rows, " + cursor.getColumnCount() + " columns");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// createdb runs before initdata, which fills the tables it makes.
		runScript(db, R.raw.createdb);
		runScript(db, R.raw.initdata);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Runs the statements of a raw SQL file, each ending with a semicolon at the end of a line. */
	private void runScript(SQLiteDatabase db, int rawId) {
		String script;
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				FileUtils.copy(in, out);
				script = out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A script that cannot be read stops the database's creation with an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
		// Only a semicolon followed by optional whitespace and a newline splits. "a; b" on one
		// line stays a single statement.
		for (String statement : script.split(";\\s*\n")) {
			// Blank pieces, such as the one after the final semicolon, are skipped.
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}
}
