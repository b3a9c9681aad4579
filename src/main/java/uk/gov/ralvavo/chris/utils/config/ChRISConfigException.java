package uk.gov.ralvavo.chris.utils.config;

import uk.gov.ralvavo.chris.SystemException;

/**
 * Chris specific runtime exception class for the config
 */
public class ChRISConfigException
	extends SystemException {

	private static final long serialVersionUID=1;

	/**
	 * Constructor
	 * 
	 * @param message Exception message
	 */
	public ChRISConfigException(String message) {
		// Used for errors raised by the config code itself, such as duplicate matches, so there is
		// no nested cause.
		super(message, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param message The exception message.
	 * @param ex The nested cause.
	 */
	public ChRISConfigException(
			String message,
			Throwable ex) {
		super(message, ex);
	}
}
