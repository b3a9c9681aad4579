/*
 * Adds warning and error methods that take a throwable to the base helpers; being static, the
 * inherited info and debug are reachable through this class name too.
 */
package uk.gov.ralvavo.chris;

import uk.gov.ralvavo.chris.utils.logging.ChrisLogFactory;

public class ChRISExceptionLogger extends ChRISBaseLogger {

	public static void warning(String message, Throwable exception) {
		ChrisLogFactory.getLog().warn(message, exception);
	}

	public static void error(String message) {
		ChrisLogFactory.getLog().error(message);
	}

	public static void error(String message, Throwable exception) {
		ChrisLogFactory.getLog().error(message, exception);
	}
}
