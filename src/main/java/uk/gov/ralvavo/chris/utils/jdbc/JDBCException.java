package uk.gov.ralvavo.chris.utils.jdbc;

import uk.gov.ralvavo.chris.UtilitiesException;

/**
 * Exception Class for JDBC Exception
 */
public class JDBCException extends UtilitiesException {

	/**
	 * to comply with standard
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param messageKey
	 *            String
	 * @param ex
	 *            Throwable
	 */
	public JDBCException(String messageKey, Throwable ex) {

		super(messageKey, ex);

	}

	/**
	 * Constructor
	 * 
	 * @param messageKey
	 *            String
	 */
	public JDBCException(String messageKey) {

		// Passes a null cause, so the exception carries only the message key.
		super(messageKey, null);

	}
}
