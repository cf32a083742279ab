package ZenriRel;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Returns the input stream of a servlet request.
 */
class RequestStreams {
	/**
	 * The argument must be an HttpServletRequest. Any other type throws ClassCastException.
	 */
	public static InputStream getRequestInputStream(Object request) throws IOException {
		return ((HttpServletRequest) request).getInputStream();
	}
}
