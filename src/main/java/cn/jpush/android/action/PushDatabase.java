/*
 * Keeps one shared SQLiteOpenHelper at schema version 3 and wraps two tables in static helpers.
 * One table, at STRINGS[1], holds a message id and content; the other, at STRINGS[2], holds a
 * single id value. Every helper gets the shared instance, opens a writable database and runs one
 * query, insert or delete. Any exception is logged, and the helper then returns null for a query
 * or false for a write, so callers must check for both. onCreate builds the schema, and onUpgrade
 * runs two statements and then calls onCreate again.
 */
package cn.jpush.android.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.android.cache.Logger;

public final class PushDatabase extends SQLiteOpenHelper {

    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static PushDatabase instance;

    private static final String[] STRINGS;

    // Obfuscated string table, decoded once when the class is loaded.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] table = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            table[index] = decode(encoded[index]);
        }
        STRINGS = table;
    }

    private PushDatabase(Context context) {
        // The database name comes from the table. When the stored version is below 3, Android
        // calls onUpgrade.
        super(context, STRINGS[7], null, 3);
    }

    public static Cursor queryMessages(Context context) {
        try {

            SQLiteDatabase db = getInstance(context).getWritableDatabase();
            // Returns all rows with three columns, ordered by the STRINGS[3] column. The caller
            // owns the cursor and must close it, and must handle null.
            return db.query(STRINGS[1], new String[]{STRINGS[3], STRINGS[5], STRINGS[6]}, null, null, null, null, STRINGS[3]);

        } catch (Exception e) {
            Logger.logException();
            return null;
        }
    }

    public static boolean deleteMessage(Context context, int msgId) {
        try {

            SQLiteDatabase db = getInstance(context).getWritableDatabase();
            // The where clause is STRINGS[0] with the id appended, so msgId 5 yields STRINGS[0]
            // followed by "5". The result is true only if at least one row was removed.
            return db.delete(STRINGS[1], STRINGS[0] + msgId, null) > 0;

        } catch (Exception e) {
            Logger.logException();
            return false;
        }
    }

    public static boolean insertRecord(Context context, String messageId) {
        try {

            SQLiteDatabase db = getInstance(context).getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(STRINGS[4], messageId);
            // STRINGS[3] is the nullColumnHack. insert returns -1 on error, so only a positive new
            // row id counts as success.
            return db.insert(STRINGS[2], STRINGS[3], cv) > 0L;

        } catch (Exception e) {
            Logger.logException();
            return false;
        }
    }

    public static boolean insertMessage(Context context, String messageId, String content) {
        try {

            SQLiteDatabase db = getInstance(context).getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(STRINGS[6], messageId);
            cv.put(STRINGS[5], content);
            // Writes the id and the content into the message table, with the same success rule as
            // insertRecord.
            return db.insert(STRINGS[1], STRINGS[3], cv) > 0L;

        } catch (Exception e) {
            Logger.logException();
            return false;
        }
    }

    public static Cursor queryRecords(Context context) {
        try {

            SQLiteDatabase db = getInstance(context).getWritableDatabase();
            // Same pattern as queryMessages, but reads two columns from the record table.
            return db.query(STRINGS[2], new String[]{STRINGS[3], STRINGS[4]}, null, null, null, null, STRINGS[3]);

        } catch (Exception e) {
            Logger.logException();
            return null;
        }
    }

    public static boolean deleteRecord(Context context, int id) {
        try {

            SQLiteDatabase db = getInstance(context).getWritableDatabase();
            // Same where-clause building as deleteMessage, applied to the record table.
            return db.delete(STRINGS[2], STRINGS[0] + id, null) > 0;

        } catch (Exception e) {
            Logger.logException();
            return false;
        }
    }

    private static PushDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PushDatabase(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Logger.info();

        // Runs the two schema statements in a fixed order. onUpgrade reuses this method, so both
        // paths end with the same schema.
        db.execSQL(STRINGS[9]);
        db.execSQL(STRINGS[8]);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StringBuilder(STRINGS[12]).append(oldVersion).append(STRINGS[13]).append(newVersion).toString();
        Logger.debug();

        db.execSQL(STRINGS[11]);
        db.execSQL(STRINGS[10]);

        // Re-runs onCreate so that the schema exists again after the two upgrade statements.
        onCreate(db);
    }

    // Reverses the XOR obfuscation with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        do {
            int key;
            switch (pos % 5) {
            case 0: key = 30; break;
            case 1: key = 119; break;
            case 2: key = 38; break;
            case 3: key = 17; break;
            default: key = 7; break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        } while (chars.length > ++pos);
        return new String(chars).intern();
    }
}
