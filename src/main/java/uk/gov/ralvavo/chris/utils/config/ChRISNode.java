/*
 * Wraps one XMLDataItem from the middleware config together with its namespace and a readable
 * trail of the searches that reached it, which toString reports. Navigation methods query the
 * wrapped item and wrap each result in a new ChRISNode whose trail extends this one's. XPath
 * queries are first rewritten by buildXPathSearch so that each path step carries the namespace
 * prefix. Each node registers itself with ResourceForman when it is built, and releaseResources
 * frees and clears the item; after that, getValue returns null and the lookups fail. Failures are
 * wrapped in ChRISConfigException.
 */
package uk.gov.ralvavo.chris.utils.config;

import hmrc.middleware.config.accessor.XMLDataItem;

import uk.gov.ralvavo.chris.ChRISExceptionLogger;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceForman;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceHandler;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceHandlerException;

public class ChRISNode implements ResourceHandler {
	
	private String namespace;
	private XMLDataItem configDataItem;
	private String searchCriteria;
	
	ChRISNode(String namespace, XMLDataItem configDataItem, String searchCriteria) {
		// Registration comes first, so every node made by any navigation method is handed to
		// ResourceForman for later release.
		ResourceForman.getInstance().addLongTermResourceHandler(this);
		this.namespace = namespace;
		this.configDataItem = configDataItem;
		this.searchCriteria = searchCriteria;
	}
		
	public ChRISNode getNamespace(String namespace) {
		
		try {
			XMLDataItem[] namespaces = configDataItem.getNamespace(namespace);
		
			if (namespaces.length == 1) {
				// The child's trail appends to the parent's, for example "<a>" becomes "<a>/<b>".
				String searchCriteria = this.searchCriteria + "/" +  "<" + namespace + ">";
				return new ChRISNode(namespace, namespaces[0], searchCriteria);
			
			} else if (namespaces.length > 1) {
				// Thrown inside the try, so the catch below wraps it again.
				throw new ChRISConfigException ("More than one namespace was returned for: " + namespace);
			
			} else {
				return null;
			}
			
		} catch (Exception e) {
			throw new ChRISConfigException(
					"ChRISNode.getNamespace - Problem using Middleware config.",
					e);
		}
	}
	
	public ChRISNode[] getNamespaces(String namespace) {
		
		try {
			XMLDataItem[] namespaces = configDataItem.getNamespace(namespace);
			ChRISNode[] nodes = new ChRISNode[namespaces.length];
			
			for (int i = 0; i < namespaces.length; i++) {
				// Every child gets the same trail, so toString does not tell siblings apart.
				String searchCriteria = this.searchCriteria + "/" +  "<" + namespace + ">";
				nodes[i] = new ChRISNode(namespace, namespaces[i], searchCriteria);
			}
			
			return nodes;
			
		} catch (Exception e) {
			throw new ChRISConfigException(
					"ChRISNode.getNamespace - Problem using Middleware config.",
					e);
		}
	}
	
	private String buildXPathSearch(String xpath) {
		
		StringBuffer query = new StringBuffer();
		query.append("declare namespace ns='" ).append(namespace).append("'").append(";.");

		int attributeIndex = xpath.indexOf("[");
		String[] xpathElements;
		
		if (attributeIndex == -1) {
			xpathElements = xpath.split("/");
			
		} else {
			xpathElements = xpath.substring(0, attributeIndex).split("/");
		}
			
		for (int x = 0; x < xpathElements.length; x++) {
			query.append( "/ns:" ).append(xpathElements[x]);
		}
		
		if (attributeIndex > -1) {
			query.append(xpath.substring(attributeIndex));
		}
		
		ChRISExceptionLogger.debug(query.toString());
		return query.toString();
	}
	
	public ChRISNode getXPath(String XPath) {
		
		try {
			String xpathSearch = buildXPathSearch(XPath);
			
			if (xpathSearch == null) {
				throw new ChRISConfigException ("The search xpath was null for XPath: " + XPath);
			}
			
			XMLDataItem[] configNode = configDataItem.getXPath(xpathSearch);
			
			// The result is chosen by count: null or more than one throws, exactly one gives a
			// child node, and none gives null.
			if (configNode == null) {
				throw new ChRISConfigException ("The middleware config returned node is null for XPath: " + XPath);
			} else if (configNode.length > 1) {
				throw new ChRISConfigException ("More than one xpath was returned.  Can only return onexpath is: " + XPath);
			} else if (configNode.length == 1) {
				String searchCriteria = this.searchCriteria + "/" + XPath;
				return new ChRISNode(namespace, configNode[0], searchCriteria);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new ChRISConfigException(
					"ChRISNode.getXPath - Problem using Middleware config searching for Xpath: " + XPath,
					e);
		}
	}
	
	public ChRISNode[] getXPaths(String XPath) {
		
		try {
			String xpathSearch = buildXPathSearch(XPath);
			
			if (xpathSearch == null) {
				throw new ChRISConfigException ("The search xpath was null for XPath: " + XPath);
			}
			
			XMLDataItem[] configNode = configDataItem.getXPath(xpathSearch);

			ChRISNode[] nodes = new ChRISNode[configNode.length];
			for (int i = 0; i < configNode.length; i++) {
				// The trail records the XPath as the caller gave it, not the rewritten query.
				String searchCriteria = this.searchCriteria + "/" + XPath;
				nodes[i] = new ChRISNode(namespace, configNode[i], searchCriteria);
			}
			
			return nodes;
			
		} catch (Exception e) {
			throw new ChRISConfigException(
					"ChRISNode.getXPaths - Problem using Middleware config searching for Xpath: " + XPath,
					e);
		}
	}
	
	public String getValue() {
		
		// Null after releaseResources has cleared the item.
		if (configDataItem != null) {
			return configDataItem.getValue();
		} else {
			return null;
		}
	}
	
	@Override
	public String toString() {
		return "Search criteria is: " + searchCriteria;
	}
	
	public String getXmlText() {
		return configDataItem.getXMLData();
	}
	
	public String getAttributeValue(String attributeKey)  {
		
		try {
			// The "@key" path is passed on as it is, without the namespace rewriting, and only the
			// first match is read. No match gives null.
			XMLDataItem[] attributes = configDataItem.getXPath("@" + attributeKey);
		
			if (attributes == null || attributes.length == 0 || attributes[0] == null) {
				return null;
			} else {
				return attributes[0].getValue();
			}
		} catch (Exception e) {
			throw new ChRISConfigException(
					"ChRISNode.getAttributeValue - Problem using Middleware config.",
					e);
		}
	}

	@Override
	public void releaseResources() throws ResourceHandlerException {
		// The item is cleared afterwards, so a second call throws NullPointerException.
		configDataItem.releaseResources();
		configDataItem = null;
	}
}
