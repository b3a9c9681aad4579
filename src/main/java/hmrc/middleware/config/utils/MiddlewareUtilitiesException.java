package hmrc.middleware.config.utils;

import hmrc.middleware.config.MiddlewareConfigException;

/**
 * General Middleware Utilities exception class. Developers must wrap any exception caught in this component use this exception.
 * 
 * 
 */
public class MiddlewareUtilitiesException extends MiddlewareConfigException {

	/**
	 * Keep this value unchanged while the serialized form stays compatible, so stored or sent
	 * instances still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor that takes a message to describe the error.
	 * 
	 * @param message
	 *            up to the developer to provide meaningful error detail.
	 */
	public MiddlewareUtilitiesException(String message) {
		super(message);
	}

	/**
	 * Constructor that takes wraps the exception passed.
	 * 
	 * @param exception
	 *            to wrap.
	 */
	public MiddlewareUtilitiesException(Throwable exception) {
		super(exception);
	}

	/**
	 * Constructor that takes wraps the exception passed, and provides additional information through the message parameter.
	 * 
	 * @param message
	 *            further details regarding the exception.
	 * @param exception
	 *            to wrap.
	 */
	public MiddlewareUtilitiesException(String message, Throwable exception) {
		// Prefer this constructor when wrapping, so both the context message and the original
		// cause reach the log.
		super(message, exception);
	}

}
