/*
 * Final static logging facade covering info, debug, warning and error in one class, each call
 * delegating to the log from ChrisLogFactory.getLog().
 */
package uk.gov.ralvavo.chris;

import uk.gov.ralvavo.chris.utils.logging.ChrisLogFactory;

public final class ChRISLogger {

	public static void info(String message) {
		ChrisLogFactory.getLog().info(message);
	}

	public static void debug(String message) {
		ChrisLogFactory.getLog().debug(message);
	}

	public static void warning(String message) {
		ChrisLogFactory.getLog().warn(message);
	}

	public static void warning(String message, Throwable exception) {
		ChrisLogFactory.getLog().warn(message, exception);
	}

	public static void error(String message) {
		ChrisLogFactory.getLog().error(message);
	}

	/**
	 * Returns the message unchanged, so a caller can log and build an exception from the same text
	 * in one expression.
	 */
	public static String error(String message, Throwable exception) {
		ChrisLogFactory.getLog().error(message, exception);
		return message;
	}
	
	


}
