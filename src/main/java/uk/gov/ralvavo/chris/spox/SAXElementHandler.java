package uk.gov.ralvavo.chris.spox;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import uk.gov.ralvavo.chris.spox.utils.SPOXUtils;
import uk.gov.ralvavo.chris.spox.xml.Attribute;
import uk.gov.ralvavo.chris.spox.xml.XPathMonitor;

/**
 * Implementation that extends <code>DefaultHandler</code> from the jaxp
 * libraries and processes events from a SAX based parser and sends
 * notifications to registered listeners that are interested in a particular
 * portion of the DOM tree.
 */
public class
  SAXElementHandler
  extends DefaultHandler implements LexicalHandler {


  /**
   * FULL passes qualified names and all attributes. WITHOUT_NAMESPACES strips prefixes from
   * element names and drops prefixed attributes and attributes whose names start with xml.
   */
  public enum ListenerNotificationType {
    FULL,
    WITHOUT_NAMESPACES
  }

  /**
   * Holds the variable that indicates if we are current on an element that is
   * in an XPath that we are monitoring.
   */
  private boolean insideXpath=false;

  /**
   * Holds the current node depth as we process through the document to help
   * notify correctly.
   */
  private int currentDepth;

  /**
   * Holds the XPathMonitor that we use to get notified when an XPath match has
   * occurred.
   */
  private XPathMonitor xpm=null;

  /**
   * Holds a list of listeners that are registered to be notified as events
   * occur.
   */
  private Listener[] listeners=null;

  /**
   * Holds the control Boolean to decide if namespace prefixes are stripped
   * from element names and prefixed attributes are left out.
   */
  private boolean removeAllNamespaces;

  /**
   * Prefix of reserved attribute names.
   */
  private static final String RESERVED_PREFIX = "xml";

  /**
   * Separator between a namespace prefix and a local name.
   */
  private static final String PREFIX_SEPARATION = ":";

  /**
   * Creates an instance of this class.
   *
   * @param xpm    An instance of an XPathMonitor that this class will
   *               interrogate for xpath matches.
   * @param listeners Array of listeners that which this SAXElementHandler will
   *                    notify when events occur.
   */
  public SAXElementHandler(XPathMonitor xpm,
                           Listener... listeners) {
    // Defaults to FULL.
    this(ListenerNotificationType.FULL, xpm, listeners);
  }


  /**
   * Creates an instance of this class.
   *
   * @param listenerNotificationType A flag to indicate how to treat namespaces within nodes.
   * @param xpm     An instance of an XPathMonitor that this class will
   *                 interogate for xpath matches.
   * @param listeners  An array of listeners that which this SAXElementHandler
   *                   will notify when events occur.
   */
  public SAXElementHandler(ListenerNotificationType listenerNotificationType,
                           XPathMonitor xpm,
                           Listener... listeners) {
    // Any value other than WITHOUT_NAMESPACES, null included, behaves as FULL.
    removeAllNamespaces =    listenerNotificationType ==
                             ListenerNotificationType.WITHOUT_NAMESPACES;
    this.xpm = xpm;
    // The array is kept, not copied. Every event loops over it, so a null array fails on the first
    // event, and an empty one notifies no one.
    this.listeners = listeners;
  }


  /**
   * Handler method called when end of document is reached.
   *
   * @throws org.xml.sax.SAXException Thrown if an error occurs in SAX with
   * parsing.
   */
  @Override
  public void endDocument() throws SAXException {
    triggerDocumentFinished();
  }

  /**
   * Handler method called when start of document is reached.
   *
   * @throws org.xml.sax.SAXException Thrown if an error occurs in SAX with
   * parsing.
   */
  @Override
  public void startDocument() throws SAXException {
    triggerDocumentStarted();
  }

  /**
   * Handler method when characters are found.
   *
   * @param ch     All the data that makes up the IR-DOM that this handler is
   *               currently processing.
   * @param start  The position in the array we start from.
   * @param length The number of characters to process from the start position
   *               given.
   *
   * @throws SAXException Thrown if an error occurs in SAX with parsing.
   */
  @Override
  public void characters(char[] ch,
                         int start,
                         int length) throws SAXException {
    // Copies only this event's slice, so listeners get an array that starts at index 0 and has
    // length equal to data.length. For example, start 10 and length 5 gives a 5-char array.
    char[] data = new char[length];
    System.arraycopy(ch, start, data, 0, length);

    triggerCharsFound(data, length);
  }

  /**
   * Handler method called when end of an element is reached.
   *
   * @param namespaceURI The namespace URI for this element.
   * @param localName    The local name of the element item nearest to in the
   *                     list of elements in our namespace.
   * @param qName        The absolute name of the element we are ending.
   *
   * @throws SAXException Thrown if an error occurs in SAX with parsing.
   */
  @Override
  public void endElement(String namespaceURI,
                         String localName,
                         String qName)
      throws SAXException {
    // The stripped name is used only for the listeners. The monitor pops its stack whatever the
    // name.
    String elementName =    removeAllNamespaces ?
                            SPOXUtils.stripNameSpaceFromNode(qName) : qName;
    // Depth counts elements open since the match. It is lowered before notifying, so it reaches 0
    // at the matched element's own end.
    if (insideXpath) currentDepth--;

    //take off end of stack
    xpm.popOffElement();

    // Sent to every listener for every element, inside a matched path or not.
    triggerEndNode(elementName);

    // Example with match on <a> and child <b>: start a gives 1, start b gives 2, end b gives 1,
    // end a gives 0. At that point xpathFinished follows endElementFound for a.
    if (currentDepth < 1 && insideXpath) {
      triggerXpathFinished();
      insideXpath = false;
    }
  }

  /**
   * Handler method called when the start of an element is reached.
   *
   * @param namespaceURI The namespace URI for this element.
   * @param localName    The local name of the element item nearest to in the
   *                     list of elements in our namespace.
   * @param qName        The name of the element we are starting.
   * @param atts         The list of attributes that belong to this element if
   *                     any exist (indicated by a possible length of 0).
   *
   * @throws SAXException Thrown if an error occurs in SAX with parsing.
   */
  @Override
  public void startElement(String namespaceURI,
                           String localName,
                           String qName,
                           Attributes atts)
      throws SAXException {
    // The element is pushed before checkForMatch, so the current element is part of the path
    // checked. The monitor gets every attribute under its qualified name, even in
    // WITHOUT_NAMESPACES mode.
    String elementName =    removeAllNamespaces ?
                            SPOXUtils.stripNameSpaceFromNode(qName) : qName;

    //add the element to the stack
    xpm.pushOnElement(elementName, getAttributes(atts));

    // While inside a match, nested elements only add depth. checkForMatch is not called, so a
    // match nested in another is never reported.
    if (insideXpath) {
      currentDepth++;
    } else {
      //check for matches
      String match = xpm.checkForMatch();

      if (match != null) {
        // xpathFound reaches listeners before startElementFound for the matching element.
        triggerXpathFound(match);
        insideXpath = true;
        currentDepth++;
      }
    }

    //rebuild the attributes with the bits we want removing
    List<Attribute> attributes = new ArrayList<Attribute>();

    if (atts.getLength() > 0) {
      for (int i = 0; i < atts.getLength(); i++) {
        String attributeQName = atts.getQName(i);
        boolean prefix = attributeQName.contains(PREFIX_SEPARATION);
        // Tests the qualified name, so any attribute whose name begins with xml, such as xmlns or
        // xml:lang, counts as reserved.
        boolean reservedPrefix = attributeQName.startsWith(
            RESERVED_PREFIX);

        //if its a namspaceURI or starts xml then don't put again
        if (removeAllNamespaces) {
          if (!reservedPrefix && !prefix) {
            // No ':' can appear in the name at this point.
            String attributeName =                SPOXUtils.stripNameSpaceFromNode(attributeQName);
            attributes.add(new Attribute(attributeName,
                                       atts.getValue(i)));
          }
        } else {
          attributes.add(new Attribute(attributeQName, atts.getValue(i)));
        }
      }
    }
    // Listeners always get an array, empty when no attributes are kept. Unlike getAttributes, it
    // is never null.
    triggerStartNode(elementName, attributes.toArray(new Attribute[attributes.size()]));
  }

  /**
   * Helper method that returns an array of attributes from the list of SAX
   * attribs received from the super parser.
   *
   * @param atts The array of SAX attribs.
   *
   * @return The array of attributes received from the SAX callback, or null
   * if there are none.
   */
  protected Attribute[] getAttributes(Attributes atts) {
    // Stays null, not an empty array, when there are no attributes, so pushOnElement gets null for
    // elements without attributes.
    Attribute[] attributes = null;

    if (atts.getLength() > 0) {
      attributes = new Attribute[atts.getLength()];

      for (int i = 0; i < atts.getLength(); i++) {
        attributes[i] = new Attribute(atts.getQName(i), atts.getValue(i));
      }
    }
    return attributes;
  }

  /**
   * Method that trigger all listeners that expressed an interest in knowing if
   * the xpath given has been found.
   *
   * @param xpath The xpath to notify interested listeners about.
   */
  private void triggerXpathFound(String xpath) {
    // Listeners are called in array order. These loops declare no checked exception, so a
    // SPOXException from one listener skips the rest and leaves the SAX callback unwrapped.
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].xpathFound(xpath);
    }
  }

  /**
   * Method that trigger all listeners that expressed an interest in knowing
   * when an xpath association has been exited permitting extract of the DOM.
   */
  private void triggerXpathFinished() {
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].xpathFinished();
    }
  }

  /**
   * Method that trigger all listeners that expressed an interest in knowing
   * when character data within an XPath has been found.
   *
   * @param data The array of characters to give to the listener.
   * @param size The number of characters within the given data array.
   */
  private void triggerCharsFound(char[] data, int size) {
    // Character data goes to every listener, whether or not a path is matched.
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].characterDataFound(data, size);
    }
  }

  /**
   * Method that trigger all listeners that expressed an interest in knowing
   * when processing of the document has started.
   */
  private void triggerDocumentStarted() {
    for (int i = 0; i < listeners.length; i++) {
      // Called for each parse, so listeners can clear state left over from an earlier document.
      listeners[i].documentStarted();
    }
  }

  /**
   * Method that trigger all listeners that expressed an interest in knowing
   * when finished processing the document.
   */
  private void triggerDocumentFinished() {
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].documentFinished();
    }
  }

  /**
   * Method that trigger all listeners that expressed an interest in knowing
   * when a start node has been found that matches an xpath for a given
   * listener.
   *
   * @param name The node that has been found.
   * @param attributes List of attributes for this element.
   */
  private void triggerStartNode(String name, Attribute... attributes) {
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].startElementFound(name,attributes);
    }
  }

  /**
   * Method that trigger all listeners that expressed an interest in knowing
   * when an end node has been found that matches an xpath.
   *
   * @param name The node that has been found.
   */
  private void triggerEndNode(String name) {
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].endElementFound(name);
    }
  }

  /**
   * Method that trigger all listeners that expressed an interested in knowing
   * when a comment has been found.
   *
   * @param data   The data comment that has been found.
   * @param start  The starting position of the comment.
   * @param length The length of the comment.
   */
  private void triggerCommentFound(char[] data, int start, int length) {
    // Passes the parser's own array and offsets with no copy, unlike characters. Listeners must
    // honour start and length and must not keep the array.
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].commentFound(data, start, length);
    }
  }

  /**
   * Handler method called when a comment is found by the XML parser.
   *
   * @param ch     The comment being incoming from the DOM as a char[]
   * @param start  The starting position offset of the comment; 0-based
   * @param length The length of the comment
   *
   * @throws SAXException Thrown if an error occurs in SAX with parsing.
   */
  @Override
  public void comment(char[] ch, int start, int length) throws SAXException {
    triggerCommentFound(ch, start, length);
  }

  /**
   * Other lexical events are ignored. CDATA text still arrives through characters.
   */
  @Override
  public void endCDATA() throws SAXException {

  }

  @Override
  public void endDTD() throws SAXException {

  }

  @Override
  public void endEntity(String name) throws SAXException {

  }

  @Override
  public void startCDATA() throws SAXException {

  }

  @Override
  public void startDTD(String name, String publicId, String systemId) throws SAXException {

  }

  @Override
  public void startEntity(String name) throws SAXException {

  }

}
