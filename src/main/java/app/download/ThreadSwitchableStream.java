/*
 * OutputStream that forwards close, flush and single-byte writes to the calling thread's own
 * stream, dropping them when that thread has none.
 */
package app.download;

import java.io.IOException;
import java.io.OutputStream;

public class ThreadSwitchableStream extends OutputStream {
	
	/**
	 * Inheritable: a thread started later copies its parent's stream at creation, and later swaps
	 * in either thread don't reach the other.
	 */
	private final InheritableThreadLocal<OutputStream> threadStream;
	
	public ThreadSwitchableStream() {
		threadStream = new InheritableThreadLocal<OutputStream>();
	}
	
	/**
	 * Replaces the current thread's inner stream and returns the previous one.
	 */
	public OutputStream swapThreadStream(final OutputStream replacement) {
		// Returns null when nothing was set, so callers can restore exactly what was there.
		final OutputStream currentStream = threadStream.get();
		threadStream.set(replacement);
		return currentStream;
	}
	
	@Override
	public void close() throws IOException {
		final OutputStream currentStream = threadStream.get();
		if (null != currentStream) {
			currentStream.close();
		}
	}

	@Override
	public void flush() throws IOException {
		final OutputStream currentStream = threadStream.get();
		if (null != currentStream) {
			currentStream.flush();
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		final OutputStream currentStream = threadStream.get();
		if (null != currentStream) {
			currentStream.write(oneByte);
		}
	}

}
