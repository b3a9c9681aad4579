package hmrc.middleware.config.accessor;

import hmrc.middleware.config.MiddlewareConfigException;

/**
 * This is the base class for all of the exceptions that can be thrown during
 * XML Data retreival.
 * 
 */
public class MiddlewareAccessorException extends MiddlewareConfigException {
	/**
	 * Thrown when the controller's data cannot be parsed; handlers for MiddlewareConfigException
	 * also catch it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a MiddlewareAccessorExnception with a particular message.
	 * 
	 * @param message
	 *            the exception message.
	 */
	public MiddlewareAccessorException(String message) {
		super(message);
	}

	/**
	 * Create a MiddlewareAccessorException with a throwable causing exception.
	 * 
	 * @param exception
	 *            the throwable that has triggered this excpetion.
	 */
	public MiddlewareAccessorException(Throwable exception) {
		super(exception);
	}

	/**
	 * Create a MiddlewareAccessorException from a message and another causing
	 * exception.
	 * 
	 * @param message
	 *            the exception message.
	 * @param exception
	 *            the throwable that has triggered this excpetion.
	 */
	public MiddlewareAccessorException(String message, Throwable exception) {
		super(message, exception);
	}
}
