/*
 * Signals streaming failures as a UtilitiesException, with an optional cause.
 */
package uk.gov.ralvavo.chris.utils.streaming;

import uk.gov.ralvavo.chris.UtilitiesException;

public class StreamingException extends UtilitiesException {
	
	private static final long serialVersionUID = 0L;

	public StreamingException(String string) {
		super(string, null);
	}
	
	/**
	 * The cause is cast to Throwable, so any other type throws ClassCastException; null is
	 * accepted.
	 */
	public StreamingException(String string, Object e) {
		super(string, (Throwable)e);
	}
}
