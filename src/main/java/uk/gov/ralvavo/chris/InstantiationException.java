package uk.gov.ralvavo.chris;

/**
 * Used specifically to indicate errors in instantiating ean instance of classes. For example as used by Spring Factory bean.
 * 
 * 
 */
public class InstantiationException extends SystemException {

	/**
	 * Shares its simple name with java.lang.InstantiationException. In this package, and wherever
	 * it is imported, the name refers to this unchecked class.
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
	public InstantiationException(String message, Exception exception) {
		super(message, exception);
	}

	public InstantiationException(String message) {
		super(message);
	}

}
