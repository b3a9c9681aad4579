package uk.gov.ralvavo.chris.utils.fileUtils;

/**
 * Represents any problems that occur when performing File activities
 * 
 */
public class FileHandlerException extends Exception {



	private static final long serialVersionUID = 1L;

	/**
	 * Wraps a lower-level failure so callers can reach it through getCause().
	 */
	public FileHandlerException(String message, Throwable ex) {
		super(message, ex);
	}

	/**
	 * Passes a null cause, so getCause() returns null for these.
	 */
	public FileHandlerException(String message) {
		super(message, null);
	}
}
