/*
 * Holds element renaming rules in a list and attribute rules in a map, and answers lookups against
 * them. Element rules are searched in insertion order. Attribute rules share one map, keyed by the
 * node name for ignore-all entries or by the node name plus a semicolon and attribute name for
 * rename entries.
 */
package uk.gov.ralvavo.chris.spox.listeners.processing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Given a xml element name, e.g "thisthat", it replaces it with something else
 * 
 */
public class NodeModifier {

	/**
	 * Modifier entries in insertion order; duplicates are kept, so only the first rule for a name
	 * ever applies.
	 */
	private List mutators = new ArrayList();
	/**
	 * AttributeModifier entries; a put with an existing key replaces the earlier rule.
	 */
	private Map attributeMutators = new HashMap();

	public void addModifier(String original, String replace) {
		mutators.add(new Modifier(original, replace));
	}

	/**
	 * Linear, case-insensitive scan: with a rule for "Foo", the input "FOO" returns that rule's
	 * replacement; with no match the input comes back unchanged.
	 */
	public String checkForModification(String original) {
		Iterator itr = mutators.iterator();
		while (itr.hasNext()) {
			Modifier m = (Modifier) itr.next();
			if (m.getOriginal().equalsIgnoreCase(original)) {
				return m.getReplace();
			}
		}
		return original;
	}

	public void addAttributeModifier(String nodeName,
			boolean ignoreAllAttributes) {
		this.attributeMutators.put(nodeName, new AttributeModifier(nodeName,
				ignoreAllAttributes));
	}

	public void addAttributeModifier(String nodeName, String originalAttrName,
			String replaceAttrName, String replaceAttrValue) {
		// Keyed as node;attribute, e.g. "item;id", so it does not collide with an ignore-all entry
		// stored under "item".
		attributeMutators.put(nodeName + ";" + originalAttrName,
				new AttributeModifier(nodeName, originalAttrName,
						replaceAttrName, replaceAttrValue));
	}

	/**
	 * Exact, case-sensitive lookup on the plain node name, so rename entries stored under
	 * node;attribute keys are not matched; false when no entry exists.
	 */
	public boolean checkIfIgnoreAllAttributes(String nodeName) {
		if (attributeMutators.containsKey(nodeName)) {
			return ((AttributeModifier) attributeMutators.get(nodeName))
					.isIgnoreAllAttributes();
		}
		return false;
	}

	private class Modifier {
		String original = null;
		String replace = null;

		public Modifier(String original, String replace) {
			this.original = original;
			this.replace = replace;
		}

		public String getOriginal() {
			return original;
		}

		public String getReplace() {
			return replace;
		}
	}

	private class AttributeModifier {

		String nodeName = null;
		boolean ignoreAllAttributes = false;

		String originalAttrName = null;
		String replaceAttrName = null;
		String replaceAttrValue = null;

		public AttributeModifier(String nodeName, boolean ignoreAllAttributes) {
			this.nodeName = nodeName;
			this.ignoreAllAttributes = ignoreAllAttributes;
		}

		public AttributeModifier(String nodeName, String originalAttrName,
				String replaceAttrName, String replaceAttrValue) {
			this.nodeName = nodeName;
			this.originalAttrName = originalAttrName;
			this.replaceAttrName = replaceAttrName;
			this.replaceAttrValue = replaceAttrValue;
		}

		public String getOriginalAttrName() {
			return this.originalAttrName;
		}

		public String getReplaceAttrName() {
			return this.replaceAttrName;
		}

		public String getReplaceAttrValue() {
			return this.replaceAttrValue;
		}

		public boolean isIgnoreAllAttributes() {
			return this.ignoreAllAttributes;
		}

	}

}
