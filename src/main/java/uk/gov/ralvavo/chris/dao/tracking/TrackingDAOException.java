package uk.gov.ralvavo.chris.dao.tracking;

import uk.gov.ralvavo.chris.SystemException;

/**
 * The tracking dao exception class
 * 
 */
public class TrackingDAOException extends SystemException {

	/**
	 * Default serial id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor that take the exception to be wrapped as well as allowing to
	 * provide further info about the exception.
	 * 
	 * @param message
	 *            further details regarding the exception.
	 * @param throwable
	 *            to wrap.
	 */
	public TrackingDAOException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/**
	 * Constructor that allows the developer to pass further information about
	 * the exception.
	 * 
	 * @param message
	 *            further details regarding the exception.
	 */
	public TrackingDAOException(String message) {
		// Passes a null cause explicitly, so getCause() returns null.
		super(message, null);
	}

}
