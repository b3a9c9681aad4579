/*
 * A log Handler that forwards each loggable record's raw message to a WebLogic NonCatalogLogger
 * created under the given name. It picks debug, info, warning or error by testing the record
 * level's integer value against CONFIG, INFO, WARNING and SEVERE in turn. HandlerFactory sets its
 * level to FINEST.
 */
package uk.gov.ralvavo.chris.logger;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import weblogic.logging.NonCatalogLogger;

public class WeblogicLoggerHandler extends Handler {
	
	// Weblogic Custom Logger for Messages from non-WebLogic classes

	private NonCatalogLogger nonCatalogLogger = null;
	private Formatter logFormatter = null;

	public WeblogicLoggerHandler(String name) {
		this.nonCatalogLogger = new NonCatalogLogger(name);
		this.logFormatter = new LogMessageFormatter();
		// publish never calls this formatter, so messages are sent as given and their parameters
		// are not substituted.
		this.setFormatter(this.logFormatter);
	}

	@Override
	public void close() throws SecurityException {}

	@Override
	public void flush() {}

	@Override
	public void publish(LogRecord record) {
		String recordData;

		if (!isLoggable(record))
			return;

		recordData = record.getMessage();

		// Worked example: FINE (500) is at or below CONFIG (700) and goes to debug, and WARNING
		// (900) fails the first two tests and goes to warning. A custom level above SEVERE (1000)
		// matches no branch and is dropped.
		if (record.getLevel().intValue() <= Level.CONFIG.intValue()) {	//FINEST, FINER, FINE, CONFIG
			nonCatalogLogger.debug(recordData);
		}
		else if (record.getLevel().intValue() <= Level.INFO.intValue()) {	//INFO
			nonCatalogLogger.info(recordData);
		}
	    else if (record.getLevel().intValue() <= Level.WARNING.intValue()) {//WARNING
			nonCatalogLogger.warning(recordData);
		}
	    else if (record.getLevel().intValue() <= Level.SEVERE.intValue()) {	//SEVERE
			nonCatalogLogger.error(recordData);
	    }
	}
}
