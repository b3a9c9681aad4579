/*
 * Callbacks writing through an XMLBuilder: one per element string, plus one each when an xpath is
 * found and when it is finished.
 */
package uk.gov.ralvavo.chris.spox.listeners.processing;

import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public interface PostXpathProcessor {
	
	void processElement(String element, XMLBuilder builder);
    
    public void reportXpathfound(String xpath, XMLBuilder builder);
    
    public void reportXpathFinished(String xpath, XMLBuilder builder);
    
}
