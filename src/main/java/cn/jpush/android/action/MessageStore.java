/*
 * Stores key/value entries, each with an app key and a tag, in one SQLite table reached through a
 * lazily created singleton helper. saveEntry updates the row matched by a key or inserts a new
 * one. popEntry scans every row, takes the first whose stored key ends the requested key, deletes
 * by that stored key and returns the row's fields joined into one string. Every table name, column
 * name and SQL statement is read by index from arrays filled once in the static initializer, so
 * each query depends on those slot positions.
 */
package cn.jpush.android.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.android.cache.Logger;

public final class MessageStore extends SQLiteOpenHelper {

    /* 字符串表（库名、表名、字段名、SQL语句） */
    private final static String[] STRINGS;

    /**
     * Columns read by both queries: slot 0 is decoded on its own, while slots 1, 2 and 3 reuse
     * STRINGS[4], STRINGS[2] and STRINGS[5].
     */
    public final static String[] projection;

    /**
     * Six column names: slot 0 and slots 2 to 5 are decoded, and slot 1 reuses STRINGS[4].
     */
    public final static String[] allColumns;

    /* 解码字符串表：每个字符与按位置循环的密钥异或 */
    static {
        // State machine: state -1 (the default branch) writes slot 0, and each later state writes
        // the next slot and moves to the next state. States 0 to 11 fill the 13-slot STRINGS
        // table, states 12 to 16 fill allColumns, and state 17 fills projection and leaves the
        // loop through the break after the switch.
        String[] strings = null;
        String[] columns = null;
        String[] table = new String[13];
        int index = 0;
        String encoded = "";
        int state = -1;
        while (true) {
            char[] chars;
            int length = (chars = encoded.toCharArray()).length;
            int pos = 0;
            do {
                char ch = chars[pos];
                int key;
                // The key cycles with the character position modulo 5, so positions 0, 5 and 10
                // share one key and position 7 uses the case 2 key. XOR with the same key restores
                // the input, so this routine both encodes and decodes.
                switch (pos % 5) {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 120;
                        break;
                    case 3:
                        key = 15;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[pos] = (char) (ch ^ key);
            } while (length > ++pos);
            // Interning lets equal decoded texts share one pooled instance.
            String decoded = new String(chars).intern();
            switch (state) {
                case 0:
                    table[index] = decoded;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                case 1:
                    table[index] = decoded;
                    index = 3;
                    encoded = "";
                    state = 2;
                    continue;
                case 2:
                    table[index] = decoded;
                    index = 4;
                    encoded = "";
                    state = 3;
                    continue;
                case 3:
                    table[index] = decoded;
                    index = 5;
                    encoded = "";
                    state = 4;
                    continue;
                case 4:
                    table[index] = decoded;
                    index = 6;
                    encoded = "";
                    state = 5;
                    continue;
                case 5:
                    table[index] = decoded;
                    index = 7;
                    encoded = "";
                    state = 6;
                    continue;
                case 6:
                    table[index] = decoded;
                    index = 8;
                    encoded = "";
                    state = 7;
                    continue;
                case 7:
                    table[index] = decoded;
                    index = 9;
                    encoded = "";
                    state = 8;
                    continue;
                case 8:
                    table[index] = decoded;
                    index = 10;
                    encoded = "";
                    state = 9;
                    continue;
                case 9:
                    table[index] = decoded;
                    index = 11;
                    encoded = "";
                    state = 10;
                    continue;
                case 10:
                    table[index] = decoded;
                    index = 12;
                    encoded = "";
                    state = 11;
                    continue;
                case 11:
                    table[index] = decoded;
                    // The 13-slot table is complete, so it becomes strings, and a 6-slot table is
                    // started for the column list.
                    strings = table;
                    table = new String[6];
                    index = 0;
                    encoded = "";
                    state = 12;
                    continue;
                case 12:
                    table[index] = decoded;
                    // Slot 1 is copied rather than decoded, so allColumns[1] and STRINGS[4] are
                    // the same text.
                    table[1] = strings[4];
                    index = 2;
                    encoded = "";
                    state = 13;
                    continue;
                case 13:
                    table[index] = decoded;
                    index = 3;
                    encoded = "";
                    state = 14;
                    continue;
                case 14:
                    table[index] = decoded;
                    index = 4;
                    encoded = "";
                    state = 15;
                    continue;
                case 15:
                    table[index] = decoded;
                    index = 5;
                    encoded = "";
                    state = 16;
                    continue;
                case 16:
                    table[index] = decoded;
                    columns = table;
                    table = new String[4];
                    index = 0;
                    encoded = "";
                    state = 17;
                    continue;
                case 17:
                    table[index] = decoded;
                    // Slots 1 to 3 are copied from the first table, so projection names the same
                    // columns that saveEntry and popEntry write and read.
                    table[1] = strings[4];
                    table[2] = strings[2];
                    table[3] = strings[5];
                    projection = table;
                    break;
                default:
                    table[index] = decoded;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            break;
        }
        STRINGS = strings;
        allColumns = columns;
    }

    /**
     * Shared by every static call; getInstance builds it from the first Context it is given and
     * reuses it afterwards.
     */
    private static MessageStore instance;

    private MessageStore(Context context) {
        // Database name comes from STRINGS[12] and no cursor factory is used; the schema version
        // is 3, and a higher number makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context, STRINGS[12], null, 3);
    }

    private static MessageStore getInstance(Context context) {
        if (null == instance) {
            instance = new MessageStore(context);
        }
        return instance;
    }

    /**
     * 保存消息
     * 
     * @param p
     *            消息
     */
    public static void saveEntry(Context context, PushMessage p, String key, String value) {

        String appKey = p.appKey;
        String tag = p.tag;

        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        Cursor c = null;
        try {
            // The STRINGS[1] selection bound to key picks the existing row; any row found sends
            // control to update, and no row sends it to insert.
            c = db.query(STRINGS[0], projection, STRINGS[1], new String[] { key },
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                ContentValues values = new ContentValues();
                values.put(STRINGS[4], appKey);
                values.put(STRINGS[5], value);
                values.put(STRINGS[3], tag);
                // The update rewrites app key, value and tag in every row the selection matches
                // and leaves the key column alone, so the key stays fixed once it has been
                // inserted.
                db.update(STRINGS[0], values, STRINGS[1], new String[] { key });
            } else {
                ContentValues values = new ContentValues();
                values.put(STRINGS[4], appKey);
                values.put(STRINGS[2], key);
                values.put(STRINGS[5], value);
                values.put(STRINGS[3], tag);
                db.insert(STRINGS[0], null, values);
            }
        } catch (Exception e) {

        } finally {
            // Only the cursor is closed; the database stays open inside the shared helper.
            // Exceptions from the query or the write are swallowed above, so the caller never
            // learns that a save failed.
            if (c != null) {
              c.close();
            }
        }
    }

   /**
    * 取出消息
    * 
    * @param key
    *            键
    * @return 取出的消息
    */
    public static String popEntry(Context context, String key) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        Cursor c = null;
        String rtn = "";
        String tag = "";
        String value = "";
        String appKey = "";
        try {
            // No selection, so every row is read and the match is done in Java instead of in SQL.
            c = db.query(STRINGS[0], projection, null, null, null, null, null);
            // The count test passes for any non-null cursor, so only a null cursor skips the scan.
            if (c != null && c.getCount() >= 0) {
                while (c.moveToNext()) {
                    String k = c.getString(c.getColumnIndex(STRINGS[2]));
                    String as = c.getString(c.getColumnIndex(STRINGS[4]));
                    String v = c.getString(c.getColumnIndex(STRINGS[5]));
                    String t = c.getString(c.getColumnIndex(STRINGS[3]));
                    // Matches when the stored key is a suffix of the requested one: stored "42"
                    // matches a request for "msg42", and the first such row in cursor order wins.
                    if (key.endsWith(k)) {
                        rtn = as;
                        // This local holds the matched stored key rather than the app-key column,
                        // and the delete below binds it.
                        appKey = k;
                        value = v;
                        tag = t;
                        break;
                    }
                }
            }

            // The delete runs whether or not a row matched, so each call removes the entry that it
            // returns.
            db.delete(STRINGS[0], STRINGS[1], new String[] { appKey });

            // The result is the app-key column, then the value, then the tag. A row ("42", "A",
            // "V", "T") gives "A", "V" and "T" appended in that order with the literal between
            // them.
            rtn += "";
            rtn += value;
            rtn += "";
            rtn += tag;

        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rtn;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Logger.debug();
        // Runs STRINGS[10] and then STRINGS[11]; onUpgrade reuses this method to rebuild after its
        // own statements.
        db.execSQL(STRINGS[10]);
        db.execSQL(STRINGS[11]);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StringBuilder(STRINGS[6]).append(oldVersion)
                .append(STRINGS[7])
                .append(newVersion).toString();
        Logger.debug();
        // STRINGS[9] runs before STRINGS[8], and then onCreate runs its creation statements on the
        // same database.
        db.execSQL(STRINGS[9]);
        db.execSQL(STRINGS[8]);
        onCreate(db);
    }
}
