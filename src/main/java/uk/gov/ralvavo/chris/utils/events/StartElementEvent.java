package uk.gov.ralvavo.chris.utils.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class StartElementEvent.
 */
public class StartElementEvent {
	
	/** The element name. */
	private String elementName;
	
	/** The element attribute. */
	private List<ElementAttribute> elementAttribute = null;
	
	/** The element namespace. */
	private List<ElementNamespace> elementNamespace = null;
	
	/**
	 * Gets the element name.
	 *
	 * @return the element name
	 */
	public String getElementName() {
		return elementName;
	}
	
	/**
	 * Sets the element name.
	 *
	 * @param elementName the new element name
	 */
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	
	/**
	 * Adds the attributes.
	 *
	 * @param attribute the attribute
	 */
	public void addAttributes(ElementAttribute attribute) {
		// The list is made on the first add, so an element that never gets an attribute keeps a
		// null list.
		if(elementAttribute == null) {
			elementAttribute = new ArrayList<ElementAttribute>();
		}
		elementAttribute.add(attribute);
	}
	
	/**
	 * Adds the namespace.
	 *
	 * @param namespace the namespace
	 */
	public void addNamespace(ElementNamespace namespace) {
		// Same lazy creation as for attributes, so this list is null until a namespace is added.
		if(elementNamespace == null) {
			elementNamespace = new ArrayList<ElementNamespace>();
		}
		elementNamespace.add(namespace);
	}
	
	/**
	 * Gets the element attribute.
	 *
	 * @return the element attribute
	 */
	public List<ElementAttribute> getElementAttribute() {
		// Returns the held list itself, not a copy, or null when nothing was added.
		return elementAttribute;
	}
	
	/**
	 * Gets the element namespace.
	 *
	 * @return the element namespace
	 */
	public List<ElementNamespace> getElementNamespace() {
		return elementNamespace;
	}
	
}
