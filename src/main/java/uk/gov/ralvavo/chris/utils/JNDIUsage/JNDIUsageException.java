package uk.gov.ralvavo.chris.utils.JNDIUsage;

/**
 * Chris specific RuntimeException class
 */
public class JNDIUsageException extends RuntimeException {

	/**
	 * Unchecked, so wrapped naming and SQL failures need no throws clause. The constructors are
	 * package-private.
	 */
	private static final long serialVersionUID = 0;

	/**
	 * Constructor
	 * 
	 * @param s The message
	 */
	JNDIUsageException(String s) {
		super(s);
	}

	/**
	 * Constructor
	 * 
	 * @param s The message
	 * @param pThrowable Nested exception
	 */
	JNDIUsageException(String s, Throwable pThrowable) {
		super(s, pThrowable);
	}
}
