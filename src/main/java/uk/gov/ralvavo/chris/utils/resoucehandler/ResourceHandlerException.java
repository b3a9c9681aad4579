/*
 * Raised by a ResourceHandler when releasing its resources fails; the message-only constructor
 * passes null as the cause.
 */
package uk.gov.ralvavo.chris.utils.resoucehandler;

import uk.gov.ralvavo.chris.UtilitiesException;

public class ResourceHandlerException extends UtilitiesException {
	private static final long serialVersionUID = 1L;

	public ResourceHandlerException(String message, Throwable ex) {
		super(message, ex);
	}

	public ResourceHandlerException(String message) {
		super(message, null);
	}

}
