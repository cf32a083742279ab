package ZenriRel;

import java.net.UnknownHostException;

/**
 * An exception that carries an error code.
 */
public class ApiException extends RuntimeException {
	private int errorCode = 0;

	/**
	 * Extracts error message from a {@link Throwable} object, specifically if
	 * it's an UnknownHostException.
	 * 
	 * @param t
	 *            The exception being checked
	 * @return It produces a more descriptive error message if it's an
	 *         UnknownHostException, otherwise it returns the exception's
	 *         message.
	 */
	public static String getErrorMessage(Throwable t) {
		if (t instanceof UnknownHostException)
			return "UnknownHostException - " + t.getMessage();
		else
			return t.getMessage();
	}

	/**
	 * Produces the error message; if trim is true, leading and trailing
	 * spaces, tabs and line breaks are removed.
	 * 
	 * @param t
	 *            The exception being checked
	 * @param trim
	 *            trim any leading/trailing white spaces?
	 * @return The (trimmed) message.
	 */
	public static String getTrimmedMessage(final Throwable t, final boolean trim) {
		String s = getErrorMessage(t);
		if (s != null && trim) {
			int i = 0;
			int j = s.length() - 1;
			// Only space, tab, CR and LF are stripped, so other whitespace such as a form feed or
			// a non-breaking space stays, unlike String.trim.
			while (i <= j && (s.charAt(i) == ' ' || s.charAt(i) == '\t'
					|| s.charAt(i) == '\r' || s.charAt(i) == '\n'))
				i++;
			while (i <= j && (s.charAt(j) == ' ' || s.charAt(j) == '\t'
					|| s.charAt(j) == '\r' || s.charAt(j) == '\n'))
				j--;
			// i > j means the message was empty or held only those four characters, so the result
			// is "" and not null.
			if (i > j)
				s = "";
			else
				s = s.substring(i, j + 1);
		}
		return s;
	}

	/**
	 * Returns the error code of the given exception object, or 700 if it is
	 * not an ApiException.
	 */
	public static int errorCodeOf(final Throwable t) {
		return resolveErrorCode(t);
	}

	private static int resolveErrorCode(final Throwable t) {
		// Any throwable that is not an ApiException, null included, maps to 700.
		int i = 700;
		if (t instanceof ApiException) {
			i = ((ApiException) t).getErrorCode();
		}
		return i;
	}

	private static String resolveMessage(final Throwable t) {
		String s = null;
		if (t instanceof ApiException) {
			s = ((ApiException) t).getMessage();
		}
		else
			s = "System error: " + ApiException.getErrorMessage(t);
		return s;
	}

	/**
	 * Construct an ApiException by wrapping the given exception
	 * 
	 * @param t
	 *            The given exception
	 * @param code
	 *            The error code for the new exception
	 * @param message
	 *            The new error message if needed
	 */
	public ApiException(final Throwable t, final int code, final String message) {
		super(message, t);
		this.errorCode = code;
	}

	/**
	 * Create an API exception with specified error code and message
	 * 
	 * @param code
	 *            The error code for the new exception
	 * @param message
	 *            The message for the new exception
	 */
	public ApiException(final int code, final String message) {
		this(null, code, message);
	}

	/**
	 * Create an API exception with specified message
	 * 
	 * @param message
	 *            The message for the new exception
	 */
	public ApiException(final String message) {
		// A message-only exception carries code 0.
		this(0, message);
	}

	/**
	 * Create an API exception with a throwable and a message; the error code
	 * is taken from the throwable.
	 */
	public ApiException(Throwable t, String message) {
		// The code comes from t, so wrapping an ApiException keeps its code and wrapping anything
		// else gives 700.
		this(t, resolveErrorCode(t), message);
	}

	/**
	 * Construct an API exception by wrapping the given exception
	 * 
	 * @param t
	 *            The given exception
	 */
	public ApiException(final Throwable t) {
		// Both message and code derive from t, e.g. an IOException "x" becomes "System error: x"
		// with code 700.
		this(t, resolveMessage(t));
	}

	/**
	 * Return error code associated with this exception.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
