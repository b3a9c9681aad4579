package uk.gov.ralvavo.chris;

/**
 * Used specifically to indicate that a operation is not implemented e.g. an interface operation.
 * 
 * 
 */
public class UnImplementedOperationException extends SystemException {

	/**
	 * Unchecked through SystemException, so a method can throw this without changing its throws
	 * clause.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Recommended constructor: to provide further diagnostic information by allowing developers to pass a message and the exception to wrap.
	 * 
	 * @param message
	 *            further details regarding the exception.
	 * @param exception
	 *            to wrap.
	 */
	public UnImplementedOperationException(String message, Exception exception) {
		super(message, exception);
	}

	public UnImplementedOperationException(String message) {
		super(message);
	}

}
