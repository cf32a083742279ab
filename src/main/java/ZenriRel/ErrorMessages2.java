package ZenriRel;

import java.text.MessageFormat;
import java.util.Locale;

public class ErrorMessages2 {

	public static String DEFAULT_LANGUAGE = "en";

	public static String JAPANESE_LANGUAGE = "jp";

	private static String currentLanguage = DEFAULT_LANGUAGE;

	private static Locale locale = Locale.ENGLISH;

	public static void setLanguage(String language) {
		synchronized (currentLanguage) {
			currentLanguage = language;
			// Only "jp" changes the locale. Any other language leaves the locale as it was last
			// set.
			if (currentLanguage.equals("jp"))
				locale = Locale.JAPANESE;
		}
	}

	private static String formatMessage(String message, Object[] parms) {

		String result = "";
		if (!Strings.isEmpty(message)) {
			// Apostrophes are doubled so MessageFormat prints them literally instead of treating
			// them as quote marks. For example, "can't {0}" keeps its apostrophe and still
			// substitutes {0}.
			message = message.replaceAll("'", "''");
			result = new MessageFormat(message, locale).format(parms);
		}
		return result;
	}

	public static String getLocalizedMessage(MessageSource errorMessage,
			String rawMessage, Object[] parms) {

		// With the default language, or with no resource, the raw message is used as given.
		String localizedMessage = rawMessage;

		// If the error message resource isn't null and the current
		// language is not the default then get the
		// message from the resource.
		if (errorMessage != null && !currentLanguage.equals(DEFAULT_LANGUAGE))
			localizedMessage = errorMessage.localize(currentLanguage,
					localizedMessage);

		// If there are any parms then format the message using the
		// appropriate locale.
		if (parms.length > 0) {
			// Without parms the message is not run through MessageFormat, so its braces and quotes
			// stay as written.
			localizedMessage = formatMessage(localizedMessage, parms);
		}

		return localizedMessage;
	}

	/**
	 * Convenience method to create an exception.
	 */
	public static ApiException3 createError(MessageSource errorMessage,
			String errorCode, String rawMessage, Object[] parms) {
		return ErrorMessages2.createError(errorMessage, errorCode,
				rawMessage, null, parms);
	}

	/**
	 * Convenience method to create an exception.
	 */
	public static ApiException3 createError(MessageSource errorMessage,
			String errorCode, String rawMessage, Throwable cause,
			Object[] parms) {

		String message = ErrorMessages2.getLocalizedMessage(errorMessage,
				rawMessage, parms);

		ApiException3 apiError = new ApiException3(errorCode, message, cause);
		// Details are set only when a cause exists.
		if (cause != null) {
			apiError.setDetails(Strings.describe(cause));
		}

		return apiError;
	}
}
