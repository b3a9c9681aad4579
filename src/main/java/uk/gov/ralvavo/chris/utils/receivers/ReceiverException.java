/*
 * Exception raised by the receivers package, carrying a message and an optional cause; the
 * message-only constructor passes null as the cause.
 */
package uk.gov.ralvavo.chris.utils.receivers;

import uk.gov.ralvavo.chris.UtilitiesException;

public class ReceiverException extends UtilitiesException{
	private static final long serialVersionUID = 1L;

	
	public ReceiverException(String message, Throwable ex) {
		super(message, ex);
	}

	public ReceiverException(String message) {
		super(message, null);
	}
	
}
