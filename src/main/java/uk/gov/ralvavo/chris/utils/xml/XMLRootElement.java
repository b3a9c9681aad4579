package uk.gov.ralvavo.chris.utils.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The root element that a managed XML output stream wraps around what is written to it: its name
 * and its attributes, kept in the order given.
 */
public class XMLRootElement {

	private String rootName;
	private Map<String, String> rootAttributes;

	/**
	 * @param rootName the root element name, or null for no root element
	 * @param rootAttributes the root attributes, written in this map's iteration order
	 */
	public XMLRootElement(String rootName, Map<String, String> rootAttributes) {
		this.rootName = rootName;
		this.rootAttributes = new LinkedHashMap<String, String>(rootAttributes);
	}

	public String getRootName() {
		return rootName;
	}

	public Map<String, String> getRootAttributes() {
		return rootAttributes;
	}
}
