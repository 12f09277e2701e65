/*
 * Declares a factory returning a TypeAdapter for a given Gson and TypeToken.
 */
package app.download;

public interface TypeAdapterFactory {
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
