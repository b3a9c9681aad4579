package hmrc.middleware.config.file;

import hmrc.middleware.config.MiddlewareConfigException;

/**
 * This class represents the exceptions thrown by the XMLFile Package.
 * 
 */
public class MiddlewareFileException extends MiddlewareConfigException {
	/**
	 * Covers failures while reading config files or building the combined document; the
	 * two-argument form keeps the I/O or builder error as the cause.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new Middleware File Exception.
	 * 
	 * @param message
	 *            the exception message.
	 * @param exception
	 *            the exception that has caused this exception.
	 */
	public MiddlewareFileException(String message, Throwable exception) {
		super(message, exception);
	}

	/**
	 * Creates a new Middleware File Exception.
	 * 
	 * @param message
	 *            the exception message.
	 */
	public MiddlewareFileException(String message) {
		super(message);
	}
}
