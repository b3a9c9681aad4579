/*
 * Signals failures in the security package, carrying a message and an optional cause up through
 * UtilitiesException.
 */
package uk.gov.ralvavo.chris.utils.security;

import uk.gov.ralvavo.chris.UtilitiesException;

public class SecurityException extends UtilitiesException {

	// ---------------------------------------------------------------------------------------------
	// constants
	// ---------------------------------------------------------------------------------------------
	private static final long serialVersionUID = 1;

	// ---------------------------------------------------------------------------------------------
	// constructors
	// ---------------------------------------------------------------------------------------------
	public SecurityException(String message) {
		// The message-only form passes a null cause.
		super(message, null);
	}

	public SecurityException(String message, Throwable e) {
		super(message, e);
	}

}
