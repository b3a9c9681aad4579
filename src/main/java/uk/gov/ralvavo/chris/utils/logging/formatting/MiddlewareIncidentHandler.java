package uk.gov.ralvavo.chris.utils.logging.formatting;

import ir.middleware.ExceptionManager.ExceptionManager;
import ir.middleware.ExceptionManager.IRException;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * MiddlewareIncidentHandler logs messages onto middlware's management console
 * 
 */
public class MiddlewareIncidentHandler extends Handler {

	// The assigned set
    private static final int MSG_SET = 61;
    private static final int MSG_NUM_EXCEPTION = 1;
	private static final int MSG_NUM_WARNING = 1001;
	
	/**
	 * Makes a handler that only handles anything at a WARNING or above - i.e
	 * middleware only wants WARNING and SEVERE messages
	 */
	public MiddlewareIncidentHandler() {
		// Records below WARNING are rejected by isLoggable in publish.
		setLevel(Level.WARNING);
	}
	
	/* (non-Javadoc)
	 * @see java.util.logging.Handler#close()
	 */
	public void close() throws SecurityException {
		// This doesn't need to do anything as it has no streams or connections, everything is dealt with behind the scene
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#flush()
	 */
	public void flush() {
		// This doesn't need to do anything as it has no streams or connections, it just does it one by one
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	public void publish(LogRecord record) {
		// Checks this handler's level and any filter set on it.
		if (!isLoggable(record)) {
			return;
		}
		try {
			// The class from where the log was fired
			String clazz = "unknown";
			if (record.getSourceClassName() != null) {
				clazz = record.getSourceClassName();
			}

			// the method from which log was from 
			String method = "unknown";
			if (record.getSourceMethodName() != null) {
				method = record.getSourceMethodName();
			}
			// Get any exceptions thrown
			Throwable exception = record.getThrown();
			// Levels are compared by identity, so only WARNING and SEVERE themselves are reported.
			// Other levels at or above WARNING are dropped.
			if (record.getLevel() == Level.WARNING) {
				// The raw message is sent, so any {0} parameters are not substituted.
				ExceptionManager.reportWarning(MSG_SET, MSG_NUM_WARNING, 
						new String[]{record.getMessage()}, clazz, method, exception, 
						IRException.class);
			} else if (record.getLevel() == Level.SEVERE) {
				ExceptionManager.reportException(MSG_SET, MSG_NUM_EXCEPTION, 
						new String[]{record.getMessage()}, clazz, method, exception, 
						IRException.class);
			}
		} catch (Exception e) {
			// Failures go to stderr so that reporting an incident does not throw into the logging
			// caller.
			System.err.println("Coudln't create incident for " + record + ".  Nested ex. is:");
            e.printStackTrace(System.err);
		}
	}
}
