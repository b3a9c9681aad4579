/*
 * Drops namespace prefixes from element and attribute names by cutting through the first colon.
 */
package uk.gov.ralvavo.chris.spox.utils;

import uk.gov.ralvavo.chris.spox.xml.Attribute;

public class SPOXUtils {

	public static String stripNameSpaceFromNode(String nodeName) {
		String newNodeName = null;
		if (nodeName.contains(":")) {
			// Only the first colon counts: "a:b:c" becomes "b:c".
			newNodeName = nodeName.substring(nodeName.indexOf(":") + 1);
		}else{
			newNodeName = nodeName;
		}
		return newNodeName;
	}

	public static Attribute stripNameSpaceFromAttribute(Attribute attribute) {
		Attribute newAttribute = null;
		if (attribute.getName().contains(":")) {
			String newAttName = attribute.getName().substring(
					attribute.getName().indexOf(":") + 1);
			newAttribute = new Attribute(newAttName, attribute.getValue());
		}else{
			// An unprefixed attribute comes back as the same instance, not a new Attribute.
			newAttribute = attribute;
		}
		return newAttribute;
	}

	public static Attribute[] stripNameSpaceFromAttributes(Attribute... attributes) {
		int size = attributes.length;
		if(size > 0){
			Attribute[] newAttributes = new Attribute[size];
			for (int i = 0; i < attributes.length; i++) {
				newAttributes[i] = stripNameSpaceFromAttribute(attributes[i]);
			}
			return newAttributes;
		}
		// An empty array gives null rather than an empty array, so callers must check for null.
		return null;
	}

}
