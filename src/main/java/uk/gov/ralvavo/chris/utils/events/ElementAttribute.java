package uk.gov.ralvavo.chris.utils.events;

/**
 * The Class ElementAttribute.
 */
public class ElementAttribute {
	
	/** The attribute local name. */
	private String attributeLocalName;
	
	/** The attribute value. */
	private String attributeValue;
	
	/** The attribute prefix. */
	private String attributePrefix;
	
	/** The attribute namespace. */
	private String attributeNamespace;
	
	/**
	 * Gets the attribute prefix.
	 *
	 * @return the attribute prefix
	 */
	public String getAttributePrefix() {
		// All four fields stay null until set. No setter checks or copies its value, so a missing
		// prefix or namespace simply reads back as null.
		return attributePrefix;
	}
	
	/**
	 * Sets the attribute prefix.
	 *
	 * @param attributePrefix the new attribute prefix
	 */
	public void setAttributePrefix(String attributePrefix) {
		// Stored exactly as passed, with no check that it matches the namespace field; null and
		// empty are both kept.
		this.attributePrefix = attributePrefix;
	}
	
	/**
	 * Gets the attribute local name.
	 *
	 * @return the attribute local name
	 */
	public String getAttributeLocalName() {
		return attributeLocalName;
	}
	
	/**
	 * Sets the attribute local name.
	 *
	 * @param attributeLocalName the new attribute local name
	 */
	public void setAttributeLocalName(String attributeLocalName) {
		this.attributeLocalName = attributeLocalName;
	}
	
	/**
	 * Gets the attribute namespace.
	 *
	 * @return the attribute namespace
	 */
	public String getAttributeNamespace() {
		return attributeNamespace;
	}
	
	/**
	 * Sets the attribute namespace.
	 *
	 * @param attributeNamespace the new attribute namespace
	 */
	public void setAttributeNamespace(String attributeNamespace) {
		this.attributeNamespace = attributeNamespace;
	}
	
	/**
	 * Gets the attribute value.
	 *
	 * @return the attribute value
	 */
	public String getAttributeValue() {
		return attributeValue;
	}
	
	/**
	 * Sets the attribute value.
	 *
	 * @param attributeValue the new attribute value
	 */
	public void setAttributeValue(String attributeValue) {
		// Kept as passed; nothing here trims or decodes the value.
		this.attributeValue = attributeValue;
	}
}
