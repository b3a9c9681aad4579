package uk.gov.ralvavo.chris;

/**
 * Indicates an exception related to the Control Doc Utilities Library.<br>
 * The component calling will provide the context for the exception, and how it should be handled.
 */
public class UtilitiesException extends Exception {

	/**
	 * Checked, unlike SystemException, so callers must catch or declare it and decide how to
	 * handle the failure.
	 */
	private static final long serialVersionUID = 0L;

	/**
	 * Constructor that take the exception to be wrapped as well as allowing to provide further info about the exception.
	 * 
	 * @param message
	 *            further details regarding the exception.
	 * @param ex
	 *            to wrap.
	 */
	public UtilitiesException(String message, Throwable ex) {
		super(message, ex);
	}

	/**
	 * Constructor that allows the developer to pass further information about the exception.
	 * 
	 * @param message
	 *            further details regarding the exception.
	 */
	public UtilitiesException(String message) {
		super(message);
	}
}
