/*
 * A log Handler that turns each loggable record into a call to IncidentManager.manageIncident,
 * wrapping the message, level and source class and method in a MiddlewareExceptionAdapter.
 * HandlerFactory sets its level to SEVERE, so records below that fail isLoggable.
 */
package uk.gov.ralvavo.chris.logger;

import ir.middleware.IncidentManager.IncidentManager;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class MiddlewareIncidentHandler extends Handler {

	/**
	 * Constructor
	 */
	public MiddlewareIncidentHandler(String name) {
		// The name argument is not used.
		super();
	}

	/**
	 * Does nothing
	 */
	@Override
	public void close() throws SecurityException {}

	/**
	 * Does nothing
	 */
	@Override
	public void flush() {}

	@Override
	public void publish(LogRecord record) {
		// Set before the try so the error message can name them even when the failure comes before
		// they are filled.
		String clazz = "Unknown";
		String method = "Unknown";
		
		try {
			if(isLoggable(record)) {
				clazz = record.getSourceClassName() == null ? "unknown" : record.getSourceClassName();
				method = record.getSourceMethodName() == null ? "unknown" : record.getSourceMethodName();
			
				IncidentManager.manageIncident(clazz,
						method,
						new MiddlewareExceptionAdapter(record.getMessage(), clazz, method, null, record.getLevel()),
						null);
			}
		} catch (Exception e) {
			// Any Exception, including one from incident creation, only goes to standard error and
			// never reaches the logging caller.
			System.err.println("Failed to create incident in Class: " + clazz + " for Method: " + method + ".  Nested ex. is " + e);
			e.printStackTrace();
		}
	}

}
