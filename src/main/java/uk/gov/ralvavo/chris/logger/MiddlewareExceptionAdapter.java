/*
 * Wraps a log message as an IRException so that MiddlewareIncidentHandler can pass it to
 * IncidentManager.manageIncident. The constructor empties the stack trace, maps the log Level to a
 * numeric severity, fills the fixed message number, set and container fields that IRException
 * supplies, and records the failing class, method and local host name, using "unknown" for any
 * that is missing.
 */
package uk.gov.ralvavo.chris.logger;

import ir.middleware.ExceptionManager.IRException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;

public class MiddlewareExceptionAdapter extends IRException {

	private static final long serialVersionUID = 1L;
	
	public MiddlewareExceptionAdapter(String message, String failingClass, String failingMethod, Throwable previousException, Level severity) {		
		super(message);

		// Clear the stack trace of this adapter
		setStackTrace(new StackTraceElement[0]);
		
		// 1 is SEVERE 2 is WARNING 3 is rest
		setSeverity(mapSeverity(severity));	

		msgNum = 100001;
		msgSet = 91;
		container = "ChRIS"; 
		
		this.failingClass = failingClass == null ? "unknown" : failingClass;
		this.failingMethod = failingMethod == null ? "unknown" : failingMethod;
		
		try {
			failingHost = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhex) {
			failingHost = "unknown";
		}
	}

	/**
	 * Worked example: SEVERE gives 1, WARNING gives 2, and INFO or FINE gives 3. A null level
	 * throws NullPointerException.
	 */
	private int mapSeverity(Level sev) {
		if(sev.equals( Level.SEVERE ))
			return 1;
		if(sev.equals( Level.WARNING ))
			return 2;
		else
			return 3;
	}
	
	/**
	 * Does nothing, so together with the emptied trace no stack output is ever printed.
	 */
	@Override
	public void printStackTrace(PrintStream s) {
	}
	
	@Override
	public void printStackTrace(PrintWriter s) {
	}
	
	@Override
	public String getMessage() {
		return super.getMessage();
	}

}
