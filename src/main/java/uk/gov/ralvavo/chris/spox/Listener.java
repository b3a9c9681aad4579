package uk.gov.ralvavo.chris.spox;

import uk.gov.ralvavo.chris.spox.xml.Attribute;

/**
 * Interface that specifies methods that must be implemented to plug in an XML
 * listener.
 */
public interface Listener {

    /**
     * Method called when asked to listen for a particular element.
     *
     * @param elementName The name of the element the listener has been
     * triggered for.
     * @param attributes List of attributes for this element.
     */
    public void startElementFound(String elementName, Attribute... attributes)
      throws SPOXException;

    /**
     * Returns
     *
     * @return The list of xpaths this listener wants notifying about.
     */
    public String[] getXPaths()
      throws SPOXException;

    /**
     * Get the namespace of the element we're top level - used to discriminate
     * between namespace matching nodes.
     * <p/>
     * The default implementation should just return <code>null</code>.
     *
     * @return The namespace of interest for this element.
     */
    public String getNameSpace()
      throws SPOXException;


    /**
     * Triggered when an end node for which this listener has been added is
     * found.
     *
     * @param elementName The name of the node that has been triggered for.
     */
    public void endElementFound(String elementName)
      throws SPOXException;

    /**
     * Triggered when a <code>characters()</code> callback is received by the
     * SAXHandler's super handler.
     *
     * @param buffer The character data that has been parsed. This will have
     * been extracted into a clean array.
     * @param length The true length of the data.
     */
    public void characterDataFound(char[] buffer, int length)
      throws SPOXException;

    /**
     * Triggered when a <code>comment()</code> callback is received by the
     * SAXElementHandler's super handler.
     *
     * @param ch The comment as a char[]
     * @param start The offset to the comment within data; 0-based
     * @param length The length of the comment
     */
    public void commentFound(char[] ch, int start, int length);

    /**
     * Triggered when the SAXHandler encounters an xpath in which this listener
     * has expressed interest.
     *
     * @param xpath The xpath that has been found.
     */
    public void xpathFound(String xpath)
      throws SPOXException;

    /**
     * Triggered when the SAXElementHandler no longer encounters an xpath in
     * which this listener has expressed interest.
     */
    public void xpathFinished()
      throws SPOXException;


    /**
     * Triggered when the parser has been issued with an endDocument event.
     * This indicates that the entity being parsed has been completed by the
     * parser.
     */
    public void documentFinished()
      throws SPOXException;


    /**
     * Triggered when all the xpaths for a given namespace has been found.
     */
    public void nameSpaceFound()
      throws SPOXException;

    /**
     * Triggered when all the xpaths for a given namespace has been found.
     */
    public void nameSpaceFinished()
      throws SPOXException;


    /**
     * Triggered when the SAXHandler received a startDocument() callback to
     * permit the listener to set himself up for another run.
     */
    public void documentStarted()
      throws SPOXException;

    /**
     * Triggered to reset the internal state of this listener.
     */
    public void reset()
      throws SPOXException;
}
