package uk.gov.ralvavo.chris;

/**
 * Any exceptions not falling under standard categories are wrapped in this system exception.
 * 
 * 
 */
public class SystemException extends RuntimeException {

	/**
	 * Unchecked base for the application's exceptions, so callers need no throws clauses. Each
	 * subclass declares its own serial id.
	 */
	private static final long serialVersionUID = 0L;

	/**
	 * Constructor that allows the developer to pass further information about the exception.
	 * 
	 * @param message
	 *            further details regarding the exception.
	 */
	public SystemException(String message) {
		super(message);
	}

	/**
	 * Constructor that takes the exception to be wrapped as well as allowing to provide further info about the exception.
	 * 
	 * @param message
	 *            further details regarding the exception.
	 * @param throwable
	 *            to wrap.
	 */
	public SystemException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
