/*
 * Wraps a delegate TypeAdapter so that JSON null is written and read here, and the delegate only
 * ever sees non-null values.
 */
package app.download;

import java.io.IOException;

/**
 * Wraps another adapter and handles null values itself.
 */
class NullSafeAdapter<T> extends TypeAdapter<T> {
	
	final TypeAdapter<T> delegate;

	NullSafeAdapter(TypeAdapter<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public void write(JsonWriter out, T value) throws IOException {
		if(value == null)
			out.nullValue();
		else
			delegate.write(out, value);
	}

	@Override
	public T read(JsonReader in) {

		// The NULL token is consumed with nextNull before returning, so the reader moves past it.
		if(in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}

		return delegate.read(in);
	}
}
