/*
 * Parses a ChRIS control document with XMLBeans and reads or edits its sections through
 * namespace-qualified XPath. getControlDocument keeps the parsed document in a field, and
 * getNewInputStream and setRequestId work on that field, so they need a successful parse first.
 * The section getters take any XmlObject and copy a match into a fresh typed document.
 */
package uk.gov.ralvavo.chris.utils.controldocument;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import uk.gov.ralvavo.chRIS.service.control.ControlDocumentDocument1;
import uk.gov.ralvavo.chRIS.service.control.header.HeaderDocument;
import uk.gov.ralvavo.chRIS.service.control.metaData.MetaDataDocument;
import uk.gov.ralvavo.chRIS.service.payload.PayloadDocument;
import uk.gov.ralvavo.chRIS.service.request.responseRoute.ResponseRouteDocument;

public class Processor {

  protected static final String NAMESPACE_REQUEST_CONTROL_DOC =
      "http://www.ralvavo.gov.uk/ChRIS/Service/Control";
  protected static final String NAMESPACE_REQUEST_RESPONSE_ROUTE =
      "http://www.ralvavo.gov.uk/ChRIS/Service/Request/ResponseRoute";
  protected static final String NAMESPACE_REQUEST_HEADER =
      "http://www.ralvavo.gov.uk/ChRIS/Service/Control/Header";
  protected static final String NAMESPACE_SERVICE_PAYLOAD =
      "http://www.ralvavo.gov.uk/ChRIS/Service/Payload";
  protected static final String NAMESPACE_REQUEST_META_DATA =
      "http://www.ralvavo.gov.uk/ChRIS/Service/Control/MetaData";

  /**
   * Set by getControlDocument and read by getNewInputStream and setRequestId; it holds only the
   * most recently parsed document.
   */
  protected ControlDocumentDocument1 controlDocumentDocument1;

  /**
   * Returns the first node the XPath selects from xmlBean, or null when nothing matches; further
   * matches are ignored.
   */
  protected XmlObject xpathSearch(String xpath,
      XmlObject xmlBean) {
    XmlObject xmlObject = null;
    XmlObject[] xmlObjectArray;
    xmlObjectArray = xmlBean.selectPath(xpath);

    if (xmlObjectArray == null || xmlObjectArray.length <= 0) {
      // Requested element does not exist..
    } else {
      xmlObject = xmlObjectArray[0];
    }

    return xmlObject;
  }

  protected XmlObject namespaceSearch(String namespace, XmlObject xmlBean) {
    XmlObject xmlObject = null;

    // Selects direct child elements of xmlBean in the given namespace, whatever their local name,
    // so the first such child is returned.
    String xPath = "declare namespace abc='" + namespace + "';./abc:*";
    XmlObject[] xmlObjectArray = xmlBean.selectPath(xPath);

    if (xmlObjectArray == null || xmlObjectArray.length <= 0) {
      // Requested element does not exist..
    } else {
      // Only the first namespace match is used
      xmlObject = xmlObjectArray[0];
    }

    return xmlObject;
  }


  public ControlDocumentDocument1.ControlDocument getControlDocument(
      InputStream xmlStream)
      throws ProcessorException {

    ControlDocumentDocument1.ControlDocument controlDocument = null;

    try {
      // The field is assigned before the getter runs; if parsing throws, the field keeps any
      // earlier document.
      controlDocumentDocument1 = ControlDocumentDocument1.Factory.parse(xmlStream);
      controlDocument = controlDocumentDocument1.getControlDocument();
    } catch (XmlException e) {
      throw new ProcessorException(e.getMessage(), e);
    } catch (IOException e) {
      throw new ProcessorException(e.getMessage(), e);
    }

    return controlDocument;
  }

  public HeaderDocument.Header getHeader(XmlObject xmlObject) {
    HeaderDocument headerDocument = HeaderDocument.Factory.newInstance();
    HeaderDocument.Header header = headerDocument.addNewHeader();
    String xPath = "declare namespace abc='" + NAMESPACE_REQUEST_HEADER + "';./abc:Header";
    // With no Header child the array is empty and [0] throws ArrayIndexOutOfBoundsException;
    // otherwise set copies the first match into the new Header.
    header.set(xmlObject.selectPath(xPath)[0]);

    return header;
  }

  public MetaDataDocument.MetaData getMetaData(XmlObject xmlObject) {
    MetaDataDocument.MetaData metaData = null;
    MetaDataDocument metaDataDocument = MetaDataDocument.Factory.newInstance();
    metaData = metaDataDocument.addNewMetaData();
    String xPath = "declare namespace abc='" + NAMESPACE_REQUEST_META_DATA + "';./abc:MetaData";
    metaData.set(xmlObject.selectPath(xPath)[0]);

    return metaData;
  }

  public ResponseRouteDocument.ResponseRoute getResponseRoute(
      XmlObject xmlObject) {

    ResponseRouteDocument responderDocument = ResponseRouteDocument.Factory.newInstance();
    ResponseRouteDocument.ResponseRoute responseRoute = null;


    // $this// searches all descendants, unlike the child-only header and metadata lookups.
    String xPath = "declare namespace reqresp='" + NAMESPACE_REQUEST_RESPONSE_ROUTE
        + "';$this//reqresp:ResponseRoute";
    XmlObject[] route = xmlObject.selectPath(xPath);

    // Only exactly one match yields a route; zero or several ResponseRoute elements return null.
    if (null != route && route.length == 1) {
      responseRoute = responderDocument.addNewResponseRoute();
      responseRoute.set(route[0]);
    }

    return responseRoute;
  }


  public PayloadDocument.Payload getPayload(XmlObject xmlObject) {
    // Selects Data inside Payload anywhere below xmlObject; the first match is used and none
    // throws ArrayIndexOutOfBoundsException.
    String xPath = "declare namespace abc='" + NAMESPACE_SERVICE_PAYLOAD
        + "';$this//abc:Payload/abc:Data";
    PayloadDocument.Payload payload = PayloadDocument.Payload.Factory.newInstance();

    // set hands back a new object typed as Data; it is retyped as the Payload that holds the copy.
    return (PayloadDocument.Payload) payload.set(xmlObject.selectPath(xPath)[0])
        .changeType(PayloadDocument.Payload.type);
  }

  public InputStream getNewInputStream()
      throws ProcessorException {
    if (controlDocumentDocument1 != null) {
      return controlDocumentDocument1.newInputStream();
    } else {
      throw new ProcessorException("Control document has not been parsed");
    }

  }

  public void setRequestId(String requestID) {
    // Searches the whole stored document; with no Header element the request id is not added.
    XmlObject[] headerelements = controlDocumentDocument1
        .selectPath("declare namespace abc='"
            + Processor.NAMESPACE_REQUEST_HEADER
            + "';//abc:Header");

    if (headerelements.length > 0) {
      XmlCursor headerCursor = headerelements[0].newCursor();
      // The end token of the first Header puts RequestID as its last child; a second call adds
      // another RequestID rather than replacing it.
      headerCursor.toEndToken();
      QName qname = new QName(Processor.NAMESPACE_REQUEST_HEADER, "RequestID");
      headerCursor.insertElementWithText(qname, requestID);
      headerCursor.dispose();
    }
  }

  public void updateControlDocWithModifiedSection(
      ControlDocumentDocument1.ControlDocument controlDocument,
      XmlObject modifiedSection, String xPath) {

    XmlObject[] currentElements = controlDocument.selectPath(xPath);
    // Replaces the section by removing the first node matching xPath and copying modifiedSection
    // into that cursor position; with no match the document stays unchanged.
    if (currentElements.length > 0) {
      XmlCursor currentElementsCursor = currentElements[0].newCursor();
      currentElementsCursor.removeXml();
      XmlCursor modifiedSectionCursor = modifiedSection.newCursor();
      modifiedSectionCursor.copyXml(currentElementsCursor);
      modifiedSectionCursor.dispose();
      currentElementsCursor.dispose();
    }
  }
}
