package uk.gov.ralvavo.chris.utils.envelopeGenerators;

import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

/**
 * Writes a piece of XML, such as the Body or GatewayAdditions of an envelope, into a builder.
 * An envelope is itself a ContentGenerator, so one envelope can be the content of another.
 */
public abstract class ContentGenerator {

	protected abstract void generateContent(XMLBuilder builder) throws EnvelopeGeneratorException;
}
