/*
 * Looks up a top-level configuration namespace through the middleware Factory and wraps each match
 * in a ChRISNode whose search trail starts as "<namespace>". getNode expects at most one match,
 * while getNodes returns every match.
 */
package uk.gov.ralvavo.chris.utils.config;

import hmrc.middleware.config.accessor.Factory;
import hmrc.middleware.config.accessor.XMLDataItem;

public class ChRISConfig  {

	public static ChRISNode getNode(String namespace) {
		
		XMLDataItem[] namespaces = null;
		
		try {
			namespaces = Factory.getNamespace(namespace);
			
			// One match gives a node and no match gives null; more than one throws, and the catch
			// below wraps that exception a second time.
			if (namespaces.length == 1) {
				return new ChRISNode(namespace, namespaces[0], "<" + namespace + ">");
				
			} else if (namespaces.length > 1) {
				throw new ChRISConfigException ("More than one namespace was returned for: " + namespace);
			
			} else {
				return null;
			}
			
		} catch (Exception e) {
			// Every failure, including the one thrown above, reaches callers as a
			// ChRISConfigException with the original as its cause.
			throw new ChRISConfigException(
					"ChRISConfig.getNode - Problem using Utilities config mechanism.",
					e);
		}
	}
	
	public static ChRISNode[] getNodes(String namespace) {
		
		XMLDataItem[] namespaces = null;
		
		try {
			namespaces = Factory.getNamespace(namespace);
			// No match gives an empty array.
			ChRISNode[] nodes = new ChRISNode[namespaces.length];
			
			for (int x = 0; x < namespaces.length; x++) {
				nodes[x] = new ChRISNode(namespace, namespaces[x],  "<" + namespace + ">");
			}
			
			return nodes;
			
		} catch (Exception e) {
			throw new ChRISConfigException(
					"ChRISConfig.getNodes - Problem using Utilities config mechanism.",
					e);
		}
	}
}
