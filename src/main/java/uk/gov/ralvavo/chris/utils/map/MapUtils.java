/*
 * Converts a String-to-String map to a small XML document and reads such a document back into a
 * map. mapToXML writes a Map root holding one Item per entry, each with a Key and a Value child
 * element. The xMLtoMap overloads hand the stream to an XMLHandler driven by a DataListener. That
 * listener gathers Key and Value text for each /Map/Item and stores the pair when the Item ends.
 */
package uk.gov.ralvavo.chris.utils.map;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import uk.gov.ralvavo.chris.spox.Listener;
import uk.gov.ralvavo.chris.spox.SPOXException;
import uk.gov.ralvavo.chris.spox.XMLHandler;
import uk.gov.ralvavo.chris.spox.utils.SPOXUtils;
import uk.gov.ralvavo.chris.spox.xml.Attribute;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

/**
 * New Map Utilities to move a Map between Memory and Durable Storage.
 * 
 */
public class MapUtils {
 
	/**
	 * Items follow the map's key iteration order, and the returned stream holds the finished
	 * document.
	 */
	public static InputStream mapToXML(Map<String, String> dataSet) throws XMLBuilder.XMLBuilderException {
		XMLBuilder xmlBuilder = new XMLBuilder();
		xmlBuilder.writeStartElement("Map");
		for (String key : dataSet.keySet()) {
			xmlBuilder.writeStartElement("Item");
			xmlBuilder.writeSimpleElement("Key", key);
			xmlBuilder.writeSimpleElement("Value", dataSet.get(key));
			xmlBuilder.writeEndElement();
		}
		xmlBuilder.writeEndElement();
		xmlBuilder.endDocument();		
		return xmlBuilder.toInputSTream();
	}
	
	/**
	 * Entries are added to the caller's map, so existing entries stay unless a key repeats, in
	 * which case the later Item's value wins.
	 */
	public static void xMLtoMap(Map<String, String> toMap, InputStream xml) throws XMLBuilder.XMLBuilderException {
		Listener listener = new DataListener(toMap);
		XMLHandler handler = new XMLHandler(listener);
		handler.readXML(xml);
	}

	public static Map<String, String> xMLtoMap(InputStream xml) throws XMLBuilder.XMLBuilderException {
		Map<String, String> toMap = new HashMap<String, String>();
		xMLtoMap(toMap, xml);
		return toMap;
	}
	
	private static class DataListener implements Listener {
	
		private static final String KEY = "Key";
		private static final String VALUE = "Value";
		/**
		 * True only between xpathFound and xpathFinished, so element names outside an Item are not
		 * recorded.
		 */
		private boolean inxPath = false;
		private StringBuffer key = new StringBuffer();
		private StringBuffer value = new StringBuffer();
		private String currentElement;
		private Map<String, String> dataSet;
		
		public DataListener(Map<String, String> toMap) {
			dataSet = toMap;
		}
		
		public void startElementFound(String name, Attribute... attributes) throws SPOXException {
			if (inxPath) {
				currentElement = SPOXUtils.stripNameSpaceFromNode(name);
			}
		}

		public void endElementFound(String name) throws SPOXException {
			// Cleared on every end tag, so text after a closing tag is not added to Key or Value.
			currentElement = null;
		}

		public void xpathFinished() throws SPOXException {
			inxPath = false;
			// An empty buffer is stored as null; for example, an Item with only Key "a" puts "a"
			// mapped to null.
			String keyElement = key.length() == 0 ? null : key.toString();
			String valueElement = value.length() == 0 ? null : value.toString();
			dataSet.put(keyElement, valueElement);
			// Both buffers are emptied so the next Item starts fresh.
			key.delete(0, key.length());
			value.delete(0, value.length());
		}

		public void xpathFound(String xpath) throws SPOXException {
			inxPath = true;
		}

		public void characterDataFound(char[] data, int Size) throws SPOXException {
			if (currentElement.equals(KEY)) key.append(data);
			if (currentElement.equals(VALUE)) value.append(data);
		}

		public void commentFound(char[] data, int start, int length) {}

		public String[] getXPaths() throws SPOXException {
			// Only this path triggers the xpathFound and xpathFinished callbacks.
			return new String[] {"/Map/Item"};
		}
		
		public void documentFinished() throws SPOXException {}

		public void documentStarted() throws SPOXException {}

		public String getNameSpace() throws SPOXException { return null; }

		public void nameSpaceFinished() throws SPOXException {}

		public void nameSpaceFound() throws SPOXException {}

		public void reset() throws SPOXException {}
		
	}
	
}
