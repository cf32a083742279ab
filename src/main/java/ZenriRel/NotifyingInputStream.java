package ZenriRel;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} that delegates to another stream and notifies
 * a {@link ClosePool} when the stream is closed.
 * <p>
 * Multiple `close` calls on this InputStream result in only one
 * notification.
 *
 */
class NotifyingInputStream extends InputStream {
	private final InputStream wrapped;
	private final ClosePool closeListener;
	/**
	 * Guarded by this object's monitor.
	 */
	private boolean closed = false;

	/**
	 * Constructs an {@link InputStream} that wraps (delegates to) another
	 * InputStream.
	 * @param nestedStream The other {@link InputStream}.
	 * @param registry The {@link ClosePool} to notify when closed.
	 */
	NotifyingInputStream(InputStream nestedStream, ClosePool registry) {
		this.wrapped = nestedStream;
		this.closeListener = registry;
	}

	/**
	 * Reads are passed straight through, so they reach the wrapped stream even after close.
	 */
	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		return wrapped.read(buffer, off, len);
	}

	@Override
	public int read() throws IOException {
		return wrapped.read();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return wrapped.read(buffer);
	}

	@Override
	public long skip(long n) throws IOException {
		return wrapped.skip(n);
	}

	@Override
	public int available() throws IOException {
		return wrapped.available();
	}

	@Override
	public void close() throws IOException {
		// Only the first caller flips the flag. The lock is released before the wrapped close
		// runs.
		synchronized (this) {
			if (closed) {
				// safety check, closing the stream can only happen once
				return;
			} else {
				closed = true;
			}
		}
		try {
			wrapped.close();
		} finally {
			// Deregistration runs even when the wrapped close throws.
			closeListener.removeReader(this);
		}
	}
}
