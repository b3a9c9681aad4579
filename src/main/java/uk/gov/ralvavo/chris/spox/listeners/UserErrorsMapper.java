/*
 * Turns the Error elements of an Errors list into mapped error responses, putting user codes,
 * texts and locations from a mapping configuration, chosen by form, alongside the internal values.
 * Start tags clear the text buffer, and each Error start brings a fresh generator and cleared
 * fields. End tags of the leaf elements capture their text, and the Error end tag looks the error
 * up, first by location and then among global errors by number, and emits it through the shared
 * builder. Output stops once the maximum error count is reached.
 */
package uk.gov.ralvavo.chris.spox.listeners;

import java.io.CharArrayWriter;

import uk.gov.ralvavo.chris.spox.Listener;
import uk.gov.ralvavo.chris.spox.SPOXException;
import uk.gov.ralvavo.chris.spox.xml.Attribute;
import uk.gov.ralvavo.chris.utils.config.ChRISConfig;
import uk.gov.ralvavo.chris.utils.config.ChRISNode;
import uk.gov.ralvavo.chris.utils.envelopeGenerators.EnvelopeGeneratorException;
import uk.gov.ralvavo.chris.utils.envelopeGenerators.MappedErrorResponseGenerator;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public class UserErrorsMapper implements Listener {
	
	private static final String MAPPING_NAMESPACE = "http://www.ralvavo.gov.uk/internal/servicemapping/1";
	
	private XMLBuilder builder;
	private MappedErrorResponseGenerator errorBuilder;
	private ChRISNode config;
	private CharArrayWriter chars = new CharArrayWriter(30);
	
	/**
	 * Text of the current Error's child elements, each set when that child's end tag arrives and
	 * cleared when a new Error starts.
	 */
	private String raisedBy,number,type,text,location,developerMessage;
	
	/**
	 * A maxErrors of -1 means no limit; it starts at 0, so until setMaxErrors is called with
	 * another value, the guard in endElementFound ignores every end tag.
	 */
	private int errorCount, maxErrors;

	private static final String ERROR_NODE = "Error";
	private static final String LOCATION_NODE = "Location";
	private static final String RAISED_BY_NODE = "RaisedBy";
	private static final String TYPE_NODE = "Type";
	private static final String NUMBER_NODE = "Number";
	private static final String TEXT_NODE = "Text";
	private static final String DEVELOPERMESSAGE_NODE = "DeveloperMessage";
	
	
	/**
	 * Picks the first mapping node whose form attribute equals formAttribute; the builder is
	 * stored only when a match exists, and no match ends construction with an SPOXException.
	 */
	public UserErrorsMapper(XMLBuilder builder,String formAttribute){
		ChRISNode[] nodes = ChRISConfig.getNodes(MAPPING_NAMESPACE);
		for(int x = 0;x<nodes.length;x++){
			if (nodes[x].getAttributeValue("form").equals(formAttribute)){
				this.config = nodes[x];
				this.builder = builder;
				break;
			}
		}
		if (this.config == null){
			throw new SPOXException("Could not fine mapping file.  Using namespace : "+MAPPING_NAMESPACE+" and form attribute "+formAttribute);
		}
	}
	
	
	public int getErrorCount() {
		return this.errorCount;
	}


	/**
	 * Lets a caller set or restart the count that maxErrors is compared against.
	 */
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}


	@Override
	public void characterDataFound(char data[], int size) throws SPOXException {
		this.chars.write(data, 0, size);
		
	}

	@Override
	public void documentFinished() throws SPOXException {
	}

	@Override
	public void documentStarted() throws SPOXException {
	}

	@Override
	public void endElementFound(String name) throws SPOXException {
		// Once the limit is hit, leaf text is no longer captured either, since the whole method is
		// skipped.
		if (this.maxErrors != -1 && this.errorCount >= this.maxErrors)return;
		if (name.equals(ERROR_NODE)){
			
			this.errorBuilder.setRaisedBy(this.raisedBy);
			this.errorBuilder.setType(this.type);
			
			try {
				// positional predicates are removed so the location matches the mapping xpath
				String strippedLocation = this.location == null ? null : this.location.replaceAll("\\[\\d+\\]", "");
				// A matched Error node supplies the Location override and per-number codes; with
				// no match, the number is looked up among GlobalErrors, which carry codes and text
				// but no location.
				ChRISNode node = this.config.getXPath(ERROR_NODE + "[@xpath=" + xpathLiteral(strippedLocation) + "]");
				if (node != null){
					ChRISNode locationNode = node.getXPath(LOCATION_NODE);
					if (locationNode != null){
						this.errorBuilder.setMapLocation(locationNode.getValue());
					}
					ChRISNode numberNode = node.getXPath("ErrorNumbers/Number[@id=" + xpathLiteral(this.number) + "]");
					if (numberNode != null){
						ChRISNode userNumber = numberNode.getXPath("UserCode");
						if (userNumber != null){
							// UserCode must hold an integer; otherwise Integer.parseInt throws
							// NumberFormatException, which the catch below does not handle.
							this.errorBuilder.setMapNumber(Integer.parseInt(userNumber.getValue()));				
						}
						ChRISNode userText = numberNode.getXPath("UserText");
						if (userText != null){
							this.errorBuilder.setMapText(userText.getValue());
						}
					}
				}else{
					ChRISNode numberNode = this.config.getXPath("GlobalErrors/GlobalError[@id=" + xpathLiteral(this.number) + "]");
					if (numberNode != null){
						ChRISNode userNumber = numberNode.getXPath("UserCode");
						if (userNumber != null){
							this.errorBuilder.setMapNumber(Integer.parseInt(userNumber.getValue()));				
						}
						ChRISNode userText = numberNode.getXPath("UserText");
						if (userText != null){
							this.errorBuilder.setMapText(userText.getValue());
						}
					}
				}
				this.errorBuilder.setDeveloperMessage(this.developerMessage);
				// The unstripped location, the text and the number are passed as well as any
				// mapped values; the number must also parse as an integer.
				this.errorBuilder.setLocation(this.location);
				this.errorBuilder.setText(this.text);
				this.errorBuilder.setNumber(Integer.parseInt(this.number));
				// The count is raised before generate, so an error whose generation fails still
				// counts toward maxErrors.
				this.errorCount++;
				this.errorBuilder.generate(this.builder);
			} catch (EnvelopeGeneratorException e) {
				throw new SPOXException("Could not generate mapped error document",e);
			}

		}else if (name.equals(RAISED_BY_NODE)){
			this.raisedBy = this.chars.toString();
		}else if (name.equals(NUMBER_NODE)){
			this.number = this.chars.toString();
		}else if (name.equals(TYPE_NODE)){
			this.type = this.chars.toString();
		}else if (name.equals(TEXT_NODE)){
			this.text = this.chars.toString();
		}else if (name.equals(LOCATION_NODE)){
			this.location = this.chars.toString();
		}else if (name.equals(DEVELOPERMESSAGE_NODE)){
			this.developerMessage = this.chars.toString();
		}
	}

	@Override
	public String getNameSpace() throws SPOXException {
		return null;
	}

	@Override
	public String[] getXPaths() throws SPOXException {
		return new String[]{"Errors/Error"};
	}

	@Override
	public void nameSpaceFinished() throws SPOXException {
		
		
	}

	@Override
	public void nameSpaceFound() throws SPOXException {
		
		
	}

	@Override
	public void reset() throws SPOXException {
		
	}

	@Override
	public void startElementFound(String name, Attribute... attributes)
			throws SPOXException {
		// Each leaf field holds only its own text because the buffer is cleared at every start
		// tag. A new generator and cleared fields per Error keep errors from sharing values.
		this.chars.reset();
		if (name.equals(ERROR_NODE)){
			this.errorBuilder = new MappedErrorResponseGenerator();
			this.raisedBy = this.number = this.type = this.text = this.location = this.developerMessage = null;
		}
	}

	@Override
	public void xpathFinished() throws SPOXException {
		
		
	}

	@Override
	public void xpathFound(String xpath) throws SPOXException {
		
	}


	public void setMaxErrors(int maxErrors) {
		this.maxErrors = maxErrors;
		
	}

	/**
	 * Quotes a value as an XPath string literal: single quotes when it has no apostrophe, double
	 * quotes when it has no double quote, and otherwise concat of pieces, so a'b"c becomes
	 * concat('a', "'", 'b"c'). A null value becomes the literal 'null' through String.valueOf.
	 */
	private static String xpathLiteral(String value) {
		String s = String.valueOf(value);
		if (s.indexOf('\'') < 0) {
			return "'" + s + "'";
		}
		if (s.indexOf('"') < 0) {
			return "\"" + s + "\"";
		}
		StringBuilder sb = new StringBuilder("concat('");
		sb.append(s.replace("'", "', \"'\", '"));
		sb.append("')");
		return sb.toString();
	}
	
	public void commentFound(char[] ch, int start, int length) { 		
 	};

}
