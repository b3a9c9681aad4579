package uk.gov.ralvavo.chris.utils.events;

/**
 * The Class ElementNamespace: a namespace declared on a start element.
 */
public class ElementNamespace {
	
	/** The namespace prefix, null or empty for the default namespace. */
	private String namespacePrefix;
	
	/** The namespace URI. */
	private String namespaceURI;
	
	/**
	 * Gets the namespace prefix.
	 *
	 * @return the namespace prefix
	 */
	public String getNamespacePrefix() {
		return namespacePrefix;
	}
	
	/**
	 * Sets the namespace prefix.
	 *
	 * @param namespacePrefix the new namespace prefix
	 */
	public void setNamespacePrefix(String namespacePrefix) {
		this.namespacePrefix = namespacePrefix;
	}
	
	/**
	 * Gets the namespace URI.
	 *
	 * @return the namespace URI
	 */
	public String getNamespaceURI() {
		return namespaceURI;
	}
	
	/**
	 * Sets the namespace URI.
	 *
	 * @param namespaceURI the new namespace URI
	 */
	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}
}
