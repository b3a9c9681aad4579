package uk.gov.ralvavo.chris;

/**
 * Used specifically for errors in creating instances of class e.g. instantiation of FactoryBean.
 * 
 * 
 */
public class FactoryException extends SystemException{

	private static final long serialVersionUID = 1L;

	/**
	 * Recommended constructor: Allows developers to pass a message as a parameter for diagnostic purposes along with the wrapped exception.
	 * 
	 * @param message
	 *            to describe the exception.
	 * @param exception
	 *            to wrap.
	 */
	public FactoryException(String message, Throwable exception) {
		// Unchecked through SystemException. This is the only constructor, so a cause is always
		// passed.
		super(message, exception);
	}
}
