package jp.obtenor.app.cocoppa.util;

// Logging is disabled; both methods ignore their arguments.
public class Logger {

	/**
	 * Every call does nothing, so catch blocks that only log drop their exception without trace.
	 */
	public static void logError(Object... argv) {
	}

	public static void logWarning(Object... argv) {
	}

	public static void logException(Object... argv) {
	}

}
