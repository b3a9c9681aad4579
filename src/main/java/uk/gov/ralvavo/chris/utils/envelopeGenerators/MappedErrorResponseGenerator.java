package uk.gov.ralvavo.chris.utils.envelopeGenerators;

import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

/**
 * Writes one Error element in the shape of a GovTalk error (RaisedBy, Number, Type, Text,
 * Location), then DeveloperMessage. A mapped number, text or location, where one was set, is
 * written in place of the raw value. Values that are not set are left out.
 */
public class MappedErrorResponseGenerator extends EnvelopeGenerator {

	private static final String ERROR_NODE = "Error";
	private static final String RAISED_BY_NODE = "RaisedBy";
	private static final String NUMBER_NODE = "Number";
	private static final String TYPE_NODE = "Type";
	private static final String TEXT_NODE = "Text";
	private static final String LOCATION_NODE = "Location";
	private static final String DEVELOPER_MESSAGE_NODE = "DeveloperMessage";

	private String raisedBy, type, text, location, developerMessage, mapText, mapLocation;
	private Integer number, mapNumber;

	@Override
	protected void generateContent(XMLBuilder builder) throws EnvelopeGeneratorException {
		try {
			builder.writeStartElement(ERROR_NODE);
			builder.writeSimpleElement(RAISED_BY_NODE, raisedBy);
			builder.writeSimpleElement(NUMBER_NODE, mapNumber != null ? mapNumber : number);
			builder.writeSimpleElement(TYPE_NODE, type);
			builder.writeSimpleElement(TEXT_NODE, mapText != null ? mapText : text);
			builder.writeSimpleElement(LOCATION_NODE, mapLocation != null ? mapLocation : location);
			builder.writeSimpleElement(DEVELOPER_MESSAGE_NODE, developerMessage);
			builder.writeEndElement();
		} catch (XMLBuilder.XMLBuilderException e) {
			throw new EnvelopeGeneratorException("Problem generating mapped error", e);
		}
	}

	public void setRaisedBy(String raisedBy) {
		this.raisedBy = raisedBy;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setDeveloperMessage(String developerMessage) {
		this.developerMessage = developerMessage;
	}

	public void setMapNumber(int mapNumber) {
		this.mapNumber = mapNumber;
	}

	public void setMapText(String mapText) {
		this.mapText = mapText;
	}

	public void setMapLocation(String mapLocation) {
		this.mapLocation = mapLocation;
	}
}
