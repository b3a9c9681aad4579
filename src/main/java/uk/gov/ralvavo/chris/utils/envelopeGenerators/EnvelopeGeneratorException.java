package uk.gov.ralvavo.chris.utils.envelopeGenerators;

import uk.gov.ralvavo.chris.UtilitiesException;

/**
 * A failure while an envelope or its content is written.
 */
public class EnvelopeGeneratorException extends UtilitiesException {

	private static final long serialVersionUID = 1L;

	public EnvelopeGeneratorException(String message, Throwable exception) {
		super(message, exception);
	}
}
