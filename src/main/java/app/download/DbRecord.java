/*
 * Contract for objects that turn themselves into ContentValues and fill themselves back in from a
 * database Cursor row.
 */
package app.download;

import android.content.ContentValues;
import android.database.Cursor;

public interface DbRecord {
    ContentValues toContentValues();

    void readFrom(Cursor cursor);
}
