/*
 * Checked exception for XML reading failures, built from a message alone or with a cause.
 */
package uk.gov.ralvavo.chris.stax;

public class XmlReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlReaderException(String message, Throwable t) {
		super(message, t);
	}

	public XmlReaderException(String string) {
		super(string);
	}

}
