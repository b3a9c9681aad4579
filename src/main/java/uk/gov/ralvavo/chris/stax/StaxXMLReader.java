/*
 * Abstract pull parser that tracks the slash-separated path of the current element and reports
 * when it matches a registered path. pull advances an XMLStreamReader and dispatches each event.
 * Start elements push their local name on the XpathStack, test the path against registeredXpaths,
 * then test each attribute as /@name and /@name=value; end elements test again before popping.
 * Subclasses fill registeredXpaths, supply text and document-end handling and the found and
 * finished callbacks, and can replay recorded events into an XMLBuilder through buildXML.
 */
package uk.gov.ralvavo.chris.stax;

import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import uk.gov.ralvavo.chris.ChRISBaseLogger;
import uk.gov.ralvavo.chris.utils.events.CharacterDataEvent;
import uk.gov.ralvavo.chris.utils.events.ElementAttribute;
import uk.gov.ralvavo.chris.utils.events.ElementNamespace;
import uk.gov.ralvavo.chris.utils.events.EndElementEvent;
import uk.gov.ralvavo.chris.utils.events.StartElementEvent;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public abstract class StaxXMLReader {

	protected XMLStreamReader xmlr;

	protected String key;

	/**
	 * One factory shared by all instances; reader creation from it is synchronized on the factory.
	 */
	private static final XMLInputFactory xmlif = getFactory();

	/**
	 * A single flag and key, not a count: with nested registered paths the inner start replaces
	 * key and the inner end clears the flag, so the outer end then reports nothing.
	 */
	protected boolean isInXpath = false;

	private boolean stopped = false;

	XpathStack stack = new XpathStack();

	protected Map<String, String> registeredXpaths = new HashMap<String, String>();

	/**
	 * Filled by subclasses; getRsults returns this map itself, not a copy.
	 */
	protected Map<String, String> results = new HashMap<String, String>();

	protected StaxXMLReader(InputStream source) throws XMLStreamException {
		initXMLReader(source);
	}

	protected StaxXMLReader(Reader reader) throws XMLStreamException {
		synchronized (xmlif) {
			this.xmlr = xmlif.createXMLStreamReader(reader);
		}
	}

	/**
	 * Leaves xmlr null: a subclass must call initXMLReader before pull, which dereferences xmlr on
	 * its first step.
	 */
	protected StaxXMLReader() {
	}

	protected void initXMLReader(InputStream source) throws XMLStreamException {
		synchronized (xmlif) {
			this.xmlr = xmlif.createXMLStreamReader(source, "UTF-8");
		}
	}

	private static XMLInputFactory getFactory() {
		XMLInputFactory xmlif = XMLInputFactory.newInstance();
		// Entity references are replaced, external entities are not supported, parsing is
		// namespace-aware so paths are built from local names without prefixes, and adjacent text
		// is coalesced.
		xmlif.setProperty("javax.xml.stream.isReplacingEntityReferences",
				Boolean.TRUE);
		xmlif.setProperty("javax.xml.stream.isSupportingExternalEntities",
				Boolean.FALSE);
		xmlif.setProperty("javax.xml.stream.isNamespaceAware", Boolean.TRUE);
		xmlif.setProperty("javax.xml.stream.isCoalescing", Boolean.TRUE);
		return xmlif;
	}

	public void pull() throws XMLStreamException {
		// stopped is checked before each next call, so stopPlease from a callback ends the loop
		// once the current event is handled.
		while (xmlr.hasNext() && !stopped) {
			int eventType = xmlr.next();
			handleEvent(eventType);

		}

	}

	/**
	 * Unknown event types throw. Attributes, DTDs, ignorable whitespace, comments and processing
	 * instructions are ignored.
	 */
	protected final void handleEvent(int eventType) throws XMLStreamException {

		switch (eventType) {
		case XMLStreamConstants.START_ELEMENT:
			startElementFound();
			break;
		case XMLStreamConstants.END_ELEMENT:
			endElementFound();
			break;
		case XMLStreamConstants.END_DOCUMENT:
			endDocument();
			break;
		case XMLStreamConstants.CHARACTERS:
			charactersFound();
			break;
		case XMLStreamConstants.ENTITY_REFERENCE:
			System.out.println("ENTITY_REFERENCE");
			break;
		case XMLStreamConstants.CDATA:
			cDataFound();
			break;
		case XMLStreamConstants.ATTRIBUTE:
			break;
		case XMLStreamConstants.START_DOCUMENT:
			break;
		case XMLStreamConstants.DTD:
			break;
		case XMLStreamConstants.PROCESSING_INSTRUCTION:
			break;
		case XMLStreamConstants.COMMENT:
			break;
		case XMLStreamConstants.SPACE:
			break;
		default:
			throw new RuntimeException(
					"Unrecoginsed event received while parsing");
		}

	}

	protected void startElementFound() {
		// The element is pushed before matching, so the tested path includes it; xPathFound runs
		// before its attributes are examined.
		String currentBranch = stack.push(xmlr.getLocalName());
		if (matchXpath(currentBranch)) {
			xPathFound(currentBranch);
		}

		handleAttributes();
	}

	protected void endElementFound() {
		popElement(xmlr.getLocalName());
	}

	protected abstract void charactersFound() throws XMLStreamException;

	protected void cDataFound() {
		System.out.println("Cdata Found");
	}

	/**
	 * Exact, case-sensitive key match; on success it overwrites isInXpath and key.
	 */
	private boolean matchXpath(String currentBranch) {
		if (registeredXpaths.keySet().contains(currentBranch)) {
			isInXpath = true;
			key = registeredXpaths.get(currentBranch);
			return true;
		}
		return false;
	}

	private void handleAttributes() {

		int attsCount = xmlr.getAttributeCount();

		String attName = null;
		String attVal = null;
		// For <b id="5"> under /a the paths /a/b/@id and /a/b/@id=5 are tested, then both parts
		// are popped, leaving /a/b. An attribute match only sets isInXpath and key; xPathFound is
		// not called for it.
		for (int i = 0; i < attsCount; i++) {
			attName = xmlr.getAttributeLocalName(i);
			String currentBranch = stack.pushAttributeName(attName);

			matchXpath(currentBranch);

			attVal = xmlr.getAttributeValue(i);

			currentBranch = stack.pushAttributeValue(attVal);

			matchXpath(currentBranch);

			popAttributes(attName, attVal);
		}
	}

	private void popElement(String name) {

		if (isInXpath) {
			// Tested before the pop so the path still ends with this element; key is already null
			// when xPathFinished runs.
			if (matchXpath(stack.getCurrentXpath())) {
				isInXpath = false;
				key = null;
				xPathFinished(stack.getCurrentXpath());
			}
		}
		stack.pop(name);
	}

	private void popAttributes(String attName, String attVal) {
		stack.popAttribute(attName, attVal);
	}

	public Map<String, String> getRsults() {
		return results;
	}

	protected String currentXpath() {
		return stack.getCurrentXpath();
	}

	protected abstract void xPathFound(String xpath);

	protected abstract void xPathFinished(String xpath);

	protected abstract void startDocument(String path);

	public abstract void endDocument();

	/**
	 * Ends the pull loop and closes the underlying reader; a failure to close is only logged.
	 */
	public void stopPlease() {
		stopped = true;
		if (xmlr != null) {
			try {
				xmlr.close();
			} catch (XMLStreamException e) {
				ChRISBaseLogger.warning(e.getMessage());
			}
		}
	}

	/**
	 * Replays recorded events in order: start elements write attributes and then namespace
	 * declarations, end events close the open element, and objects of other types are skipped.
	 */
	protected void buildXML(List<Object> events, XMLBuilder builder) throws XMLBuilder.XMLBuilderException {
		Iterator<Object> itr = events.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj instanceof StartElementEvent) {
				StartElementEvent startElementEvent = (StartElementEvent) obj;
				builder.writeStartElement(startElementEvent.getElementName());

				List<ElementAttribute> elementAttribute = startElementEvent
						.getElementAttribute();
				if (elementAttribute != null) {
					Iterator<ElementAttribute> attributeItr = elementAttribute
							.iterator();
					while (attributeItr.hasNext()) {
						ElementAttribute attribute = attributeItr.next();
						if (attribute.getAttributePrefix() != null) {
							builder.writeAttribute(
									attribute.getAttributePrefix() + ":"
											+ attribute.getAttributeLocalName(),
									attribute.getAttributeValue());
						} else {
							builder.writeAttribute(
									attribute.getAttributeLocalName(),
									attribute.getAttributeValue());
						}

					}
				}
				List<ElementNamespace> elementNamespace = startElementEvent
						.getElementNamespace();
				if (elementNamespace != null) {

					Iterator<ElementNamespace> NamespaceItr = elementNamespace
							.iterator();
					while (NamespaceItr.hasNext()) {
						ElementNamespace namespace = NamespaceItr.next();
						// A null or empty prefix gives the default declaration xmlns; prefix p
						// gives xmlns:p.
						String namespacePrefix = "xmlns";
						if (namespace.getNamespacePrefix() != null && !namespace.getNamespacePrefix().equals("")) {
							namespacePrefix = namespacePrefix + ":" + namespace.getNamespacePrefix();
						}
						builder.writeAttribute(namespacePrefix, namespace.getNamespaceURI());
					}
				}

			} else if (obj instanceof EndElementEvent) {
				builder.writeEndElement();
			} else if (obj instanceof CharacterDataEvent) {

				// long text is written as CDATA
				String st = obj.toString();
				// A 301-character run is written as CDATA; exactly 300 characters is written as
				// plain text.
				if (st.length() > 300) {
					builder.writeCData(obj.toString());
				} else {
					builder.writeText(obj.toString());
				}
			}
		}
	}

}
