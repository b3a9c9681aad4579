package uk.gov.ralvavo.chris.utils.logging.formatting;

import java.io.IOException;

/**
 * Subclass of ChrisNormalLogFileHandler which sets up the access
 * log file handler.
 * 
 */
public class ChrisAccessLogFileHandler extends ChrisNormalLogFileHandler {

	/**
	 * Constructor for the ChrisAccessLogFileHandler
	 * @throws SecurityException if a security manager finds a problem
	 * @throws IOException if the log file cannot be opened.
	 */
	public ChrisAccessLogFileHandler() throws IOException, SecurityException {
		// Passes this class name so the pattern, limit and count are read from this class's own
		// logging property keys.
		super(ChrisAccessLogFileHandler.class.getName());
	}
}
