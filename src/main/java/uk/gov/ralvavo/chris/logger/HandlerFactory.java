package uk.gov.ralvavo.chris.logger;

import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;

/**
 * Builds the handler pair for a named logger: a main handler at FINEST and an incident handler at
 * SEVERE.
 */
public class HandlerFactory {
	
    private final static Level levelFinest = Level.FINEST;
    /*
    1) OFF           - A special level that can be used to turn off logging.
    2) SEVERE        - A message level indicating a serious failure.
	3) WARNING       - A message level indicating a potential problem.
	4) INFO          - A message level for informational messages.
	5) CONFIG        - A message level for static configuration messages.
	6) FINE          - A message level providing tracing information.
	7) FINER         - A message level providing fairly detailed tracing information.
	8) FINEST        - A message level providing highly detailed tracing information.
	9) ALL           - A special level that can be used to turn on logging of all messages.
     */
	
	private final static Level levelSevere = Level.SEVERE;

	/*
         * Selects the handler created in
         * 1) getMainHandler
         * 2) getIncidentHandler
	 **/
	private static String mainHandlerType = "Weblogic";
	/**
	 * Neither type string is changed in this class. Any other value makes the matching getter
	 * return null.
	 */
	private static String incidentHandlerType = "Middleware";


	/**
	 * Always returns two entries, main first and incident second. An entry is null when its type
	 * string does not match.
	 */
	public static Handler[] getHandlers(String name) {
		ArrayList<Handler> handlerArrayList = new ArrayList<Handler>();
		
		handlerArrayList.add( getMainHandler(name) );
		handlerArrayList.add( getIncidentHandler(name) );
		
		return handlerArrayList
				.toArray( new Handler[handlerArrayList.size()] );
	}

	private static Handler getMainHandler(String name) {
		Handler mainHandler = null;
		
		if(mainHandlerType.equals( "Weblogic" )) {
			mainHandler = new WeblogicLoggerHandler(name);
			// FINEST lets every record through to the main handler, which then routes it by level.
			mainHandler.setLevel(levelFinest);
		}
		
		return mainHandler;
	}

	private static Handler getIncidentHandler(String name) {
		Handler incidentHandler = null;

		if(incidentHandlerType.equals("Middleware")) {
			incidentHandler = new MiddlewareIncidentHandler(name);
			// Handler.isLoggable compares level values, so only records at SEVERE or above reach
			// the incident handler.
			incidentHandler.setLevel(levelSevere);
		}
		
		return incidentHandler;
	}

}
