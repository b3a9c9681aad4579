/*
 * Reports an exception as an incident or warning through ExceptionManager, tagged with a fresh
 * random id. Each call makes the id, puts it into the first message binding with the exception's
 * message second, names IncidentException as the class to produce, and returns the id.
 */
package uk.gov.ralvavo.chris;

import ir.middleware.ExceptionManager.ExceptionManager;
import ir.middleware.ExceptionManager.IRException;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.SystemUtils;

public class ChRISIncidentLogger extends ChRISBaseLogger {
	private final static String SEE_BELOW_MESSAGE = "see below";
	private static final int MESSAGE_SET_NUMBER = 61;
	private static final int MESSAGE_ERROR_NUMBER = 1;
	private static final int MESSAGE_WARNING_NUMBER = 1011;
	
	public static String generateIncidentFile(Exception e) {
		String errorId = generateErrorId();
		
		IRException irExp = ExceptionManager.reportException(
				//resource key
				MESSAGE_SET_NUMBER, 
				MESSAGE_ERROR_NUMBER, 
				
				//bindings
				new String[] {formatErrorId(errorId), e.getMessage()},  
				
				//documentation. 
				SEE_BELOW_MESSAGE, 
				
				//resolution advise
				SEE_BELOW_MESSAGE, 
				
				e, 
				IncidentException.class);
		
		// The id comes back only when ExceptionManager hands back an IncidentException; any other
		// result yields null, so callers must check for null.
		if(irExp instanceof IncidentException) {
			return errorId;
		}
		
		return null;
	}
	
	public static String generateWarningFile(Exception e) {
		String errorId = generateErrorId();
		
		IRException irExp = ExceptionManager.reportWarning(
				//resource key
				MESSAGE_SET_NUMBER, 
				MESSAGE_WARNING_NUMBER, 
				
				//bindings
				new String[] {formatErrorId(errorId), e.getMessage()},  
				
				//documentation. 
				SEE_BELOW_MESSAGE, 
				
				//resolution advise
				SEE_BELOW_MESSAGE, 
				
				e, 
				IncidentException.class);
		
		if(irExp instanceof IncidentException) {
			return errorId;
		}
		
		return null;
	}
	
	/**
	 * Sixteen letters and digits, upper-cased, made anew for every report with no stored counter.
	 */
	private static String generateErrorId() {
		return RandomStringUtils.randomAlphanumeric(16).toUpperCase();
	}
	
	private static String formatErrorId(String errorId) {
		StringBuilder sb = new StringBuilder();
		// For id ABC this gives two line breaks, then "INCIDENT_ID :ABC" and one more line break,
		// using the platform separator.
		sb.append(SystemUtils.LINE_SEPARATOR).append(SystemUtils.LINE_SEPARATOR).append("INCIDENT_ID").append(" :").append(errorId).append(SystemUtils.LINE_SEPARATOR);
		
		return sb.toString();
	}
}
