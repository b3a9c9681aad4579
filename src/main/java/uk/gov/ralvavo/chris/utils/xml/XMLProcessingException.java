package uk.gov.ralvavo.chris.utils.xml;

/**
 * Indicates a failure while writing to a managed XML output stream.
 */
public class XMLProcessingException extends Exception {

	private static final long serialVersionUID = 0L;

	public XMLProcessingException(String message, Throwable ex) {
		super(message, ex);
	}
}
