/*
 * Supplies a new SqlDateTypeAdapter only when the raw type is exactly java.sql.Date, and null for
 * every other type, subclasses included.
 */
package app.download;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import app.download.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.sql.Date;

final class SqlDateAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return type.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
    }
}
