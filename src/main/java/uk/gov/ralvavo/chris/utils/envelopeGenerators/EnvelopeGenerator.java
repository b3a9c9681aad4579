package uk.gov.ralvavo.chris.utils.envelopeGenerators;

import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

/**
 * Base of the envelope generators. A subclass writes its envelope in generateContent and hands
 * the inner parts to generate(XMLBuilder, ContentGenerator).
 */
public abstract class EnvelopeGenerator extends ContentGenerator {

	/**
	 * Writes the whole envelope into the builder. The document is left open, so more can follow.
	 */
	public void generate(XMLBuilder builder) throws EnvelopeGeneratorException {
		generateContent(builder);
	}

	/**
	 * Writes the given content at the builder's current position. Null content writes nothing.
	 */
	protected void generate(XMLBuilder builder, ContentGenerator content) throws EnvelopeGeneratorException {
		if (content != null) {
			content.generateContent(builder);
		}
	}
}
