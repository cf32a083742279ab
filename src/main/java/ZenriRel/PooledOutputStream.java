/*
 * An output stream that forwards every write and flush to a wrapped stream. On its first close it
 * closes that stream and removes itself from a ClosePool.
 */
package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;

class PooledOutputStream extends OutputStream {

	private final OutputStream out;

	private final ClosePool pool;

	private boolean closed = false;

	PooledOutputStream(OutputStream out, ClosePool pool) {
		this.out = out;
		this.pool = pool;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		out.write(b);
	}

	@Override
	public void close() throws IOException {

		// The flag is checked and set under the lock, so repeated or concurrent close calls do the
		// close work at most once.
		synchronized (this) {

			if (closed) {
				return;
			}

			closed = true;
		}

		try {
			out.close();
		} finally {
			// Removal is in finally, so the pool drops this writer even when closing the wrapped
			// stream throws.
			pool.removeWriter(this);
		}
	}
}
