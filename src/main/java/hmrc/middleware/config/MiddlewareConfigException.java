package hmrc.middleware.config;

/**
 * This is the base class for all Exceptions thrown by the Middleware Data
 * Provider.
 * 
 */
public class MiddlewareConfigException extends RuntimeException {
	/**
	 * Unchecked, so callers of the accessor and file classes need not declare it; the subclasses
	 * tell accessor failures apart from file failures.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new MiddlewareConfigException.
	 */
	public MiddlewareConfigException(String message) {
		super(message);
	}

	/**
	 * Create a new MiddlewareConfigException.
	 */
	public MiddlewareConfigException(Throwable exception) {
		super(exception);
	}

	/**
	 * Create a new MiddlewareConfigException.
	 */
	public MiddlewareConfigException(String message, Throwable exception) {
		super(message, exception);
	}
}
