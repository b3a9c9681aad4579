package uk.gov.ralvavo.chris.spox;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import uk.gov.ralvavo.chris.spox.xml.XPathMonitor;

/**
 * Class that handles events coming from a parser and passes them to specified
 * listeners.
 */
public class XMLHandler {

  /**
   * Hold the instance of an XPathMonitor that we use to keep track of any xpath
   * match or element/attribute creation.
   */
  private XPathMonitor xpm=null;

  /**
   * Holds a list of listeners that are currently subscribed to us.
   */
  private Listener[] listeners=null;

  /**
   * Passed to each SAXElementHandler. Null behaves as FULL.
   */
  private SAXElementHandler.ListenerNotificationType listenerNotificationType;

    private static SAXParserFactory factory;

    static {
        factory = SAXParserFactory.newInstance();
        // Namespace-unaware parsing: qNames keep their prefixes and xmlns declarations come
        // through as ordinary attributes. SAXElementHandler reads only qName.
        factory.setNamespaceAware( false );
        factory.setValidating( false );
    }
 /**
  * Creates an instance of the XMLHandler receiving an array of listeners.
  *
  * @param listeners An array of listeners that are intended to subscribe to
  *                  events from the parser.
  */
  public XMLHandler(Listener... listeners) {
    this( SAXElementHandler.ListenerNotificationType.FULL, listeners);
  }

  /**
   * Creates an instance of the XMLHandler receiving an array of listeners.
   *
   * @param listenerNotificationType A flag to indicate if we are to notify (or filter)
   *                                 listeners only on descriptive tags (no namespaces).
   * @param listeners An array of listeners that are intended to subscribe to
   *                  events from the parser.
   */
  public XMLHandler(SAXElementHandler.ListenerNotificationType listenerNotificationType,
                            Listener... listeners) {
    this.listenerNotificationType = listenerNotificationType;
    this.listeners = listeners;

    // getXPaths is called once, here. Paths a listener changes later are not seen. All paths share
    // one monitor, so any match notifies every listener.
    processListeners();
  }

  /**
   * Method that loops through all the listeners and tells the XPathMonitor what
   * XPaths to notify upon finding a match.
   */
  private void processListeners() {
    // One monitor per instance, shared by every readXML call on it.
    xpm = new XPathMonitor();

    for (int i = 0; i < listeners.length; i++) {
      Listener l = listeners[i];
      String[] xpaths = l.getXPaths();

      xpm.addXpath(xpaths);
    }
  }

  /**
   * Method that reads an input stream of XML and send's events to subscribed
   * listeners.
   *
   * @param is The InputStream to process.
   *
   * @exception SPOXException May be thrown.
   */
  public void readXML(InputStream is) throws SPOXException {
    // A new handler per parse, so insideXpath and depth start fresh, while xpm is reused.
    SAXElementHandler handler =
                            new SAXElementHandler(listenerNotificationType, xpm, listeners);
    XMLReader sp;

    try {
      sp = factory.newSAXParser().getXMLReader();

      // Do not resolve external entities
      sp.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // General entities cover references in content; parameter entities cover those in a DTD.
      // Both must be off.
      sp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      sp.setContentHandler(handler);
        // Required for comment callbacks. A parser that does not recognise this property throws a
        // SAXException, reported as SPOXException.
        sp.setProperty("http://xml.org/sax/properties/lexical-handler",
                                                     handler);

      // This method does not close is.
      sp.parse(new InputSource(is));
    } catch (SAXException e) {
      // Only parser errors are wrapped here. A SPOXException thrown by a listener is unchecked and
      // is not caught.
      throw new SPOXException("Parser has reported an error to SPOX ", e);
    } catch (ParserConfigurationException e) {
      throw new SPOXException("Parser has reported an error to SPOX ", e);
    } catch (IOException e) {
      throw new SPOXException("IO Exception detected in SPOX ", e);
    }
  }
}
