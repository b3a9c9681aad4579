/*
 * Signals a failure setting up or releasing connections and resources; the message-only
 * constructor passes null as the cause.
 */
package uk.gov.ralvavo.chris.utils.resoucehandler;

import uk.gov.ralvavo.chris.UtilitiesException;

public class ResourceForemanException extends UtilitiesException{
	private static final long serialVersionUID = 1L;

	
	public ResourceForemanException(String message, Throwable ex) {
		super(message, ex);
	}

	public ResourceForemanException(String message) {
		super(message, null);
	}
	
}
