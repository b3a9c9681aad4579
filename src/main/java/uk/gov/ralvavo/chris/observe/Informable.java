package uk.gov.ralvavo.chris.observe;

/**
 * Implemented by observers. inform hands back the subject that holds this observer in its
 * subscriber list.
 */
public interface Informable {
	/**
	 * Returns the object (also known as Subject or Observable) that has this
	 * observer in it's list of subscriber's.
	 */
	public Object inform();

	/**
	 * Thrown by it's enclosing class.
	 */
	public class InformableException extends RuntimeException {

		/**
		 * Constructor.
		 *
		 * @param msg     The exception message.
		 * @param cause   The source exception.
		 */
		public InformableException(String msg, Throwable cause) {
			// Unchecked, so callers of inform need not declare it.
			super(msg, cause);
		}
	}

}
