/*
 * Static logging helpers that pass info, debug and warning messages to the log returned by
 * ChrisLogFactory.getLog(), fetched again on every call.
 */
package uk.gov.ralvavo.chris;

import uk.gov.ralvavo.chris.utils.logging.ChrisLogFactory;

public class ChRISBaseLogger {

	public static void initLogger() {
		
	}

	public static void info(String message) {
		ChrisLogFactory.getLog().info(message);
	}

	public static void debug(String message) {
		ChrisLogFactory.getLog().debug(message);
	}

	public static void warning(String message) {
		ChrisLogFactory.getLog().warn(message);
	}
}
