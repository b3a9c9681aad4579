package uk.gov.ralvavo.chris.utils.posties;

import uk.gov.ralvavo.chris.SystemException;

/**
 * Used by Postie classes to wrap other exceptions and describe what activity was 
 * happening when they occurred.
 * 
 */
public class PostieException extends SystemException {

	// auto-generated serial UID
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor creates a new postie exception.
	 * 
	 * @param message - A description of the activity being performed when the exception occurred.
	 * @param exception - The exception to be wrapped.
	 */
	public PostieException(String message, Throwable exception) {
		// The message names the activity under way. The cause may be null, as RobustResponder
		// passes when its config is missing.
		super(message, exception);
	}

	
}
