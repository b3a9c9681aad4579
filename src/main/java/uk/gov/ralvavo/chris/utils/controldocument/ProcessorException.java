/*
 * Raised by Processor when parsing the control document fails or when no document has been parsed
 * yet.
 */
package uk.gov.ralvavo.chris.utils.controldocument;

import uk.gov.ralvavo.chris.UtilitiesException;

public class ProcessorException extends UtilitiesException {

	private static final long serialVersionUID = 1L;

	public ProcessorException(String message) {		
		super(message);
	}

	public ProcessorException(String message, Throwable exception) {		
		super(message,exception);
	}
}
