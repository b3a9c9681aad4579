/*
 * Wraps a StAX XMLStreamWriter from one shared factory to build UTF-8 XML, either into an
 * in-memory buffer or onto a caller's OutputStream or Writer. Callers write elements, attributes,
 * text and comments through thin methods that turn XMLStreamException into the nested
 * XMLBuilderException, and the typed writeSimple overloads render values and dates as element
 * text. endDocument finishes the document once, and getBytes, toString and toInputSTream call it
 * before reading the buffer, so writing must be complete first. appendStream copies raw bytes
 * after flushing the writer, while AppendDocument replays a parsed document through the same
 * writer with a SAX handler.
 */
package uk.gov.ralvavo.chris.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.gov.ralvavo.chris.utils.DateUtils;
import uk.gov.ralvavo.chris.utils.streaming.StreamHandler;
import uk.gov.ralvavo.chris.utils.streaming.StreamingException;

public class XMLBuilder {
    private static final String UTF8_ENCODING = "UTF-8";
    /**
     * Date patterns handed to DateUtils.formatDate; the timestamp keeps milliseconds and carries
     * no time zone.
     */
    private static final String XSD_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String XSD_DATE = "yyyy-MM-dd";
    private static final String XSD_TIME = "HH:mm:ss";

    /**
     * Set only by the Boolean constructor, so it is null for the OutputStream and Writer
     * constructors; getBytes, endDocument and appendStream branch on that.
     */
    private XMLBuilderByteArrayOutputStream baos = null;
    private XMLStreamWriter writer = null;
    /**
     * Platform line separator, so newLine output differs between operating systems.
     */
    private final static String NEW_LINE = System.getProperty("line.separator");
    private boolean documentClosed = false; // Flag to indicate the document is
                                            // closed so we can ignore
                                            // subsequent close calls if
                                            // necessary
    private static XMLOutputFactory factory = XMLOutputFactory.newInstance();
    /**
     * Set only by the OutputStream constructor; appendStream prefers it over the buffer.
     */
    private OutputStream os = null;

    /**
     * Set once a declaration or any start or empty element is written; endDocument calls
     * writeEndDocument only when it is true.
     */
    private boolean documentStarted = false;
    /**
     * When true, endDocument does nothing at all, flush included, so output still held by the
     * writer may not have reached the buffer when getBytes reads it.
     */
    private boolean overrideEndDocument = false;

    static {
        // Disable Woodstox output structure validation where supported
        if (factory.isPropertySupported("com.ctc.wstx.outputValidateStructure")){
            // Turns off the writer's own structure checks only when that Woodstox property is
            // supported; other StAX implementations are left unchanged.
            factory.setProperty("com.ctc.wstx.outputValidateStructure", false);
        }
    }

    /**
     * @param encoding: Boolean if you only want the XML snippet re: no xml header. Good for web service replies.
     * @throws XMLBuilderException
     */
    public XMLBuilder(final Boolean encoding) throws XMLBuilderException {
        try {
            baos = new XMLBuilderByteArrayOutputStream();

            // Everything is written in UTF-8
            writer = factory.createXMLStreamWriter(baos, UTF8_ENCODING);

            // The Boolean is unboxed here, so passing null throws NullPointerException.
            if (encoding) {
                writer.writeStartDocument(UTF8_ENCODING, "1.0");
                documentStarted = true;
            }

        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Problem in constructor", e);
        }
    }

    public XMLBuilder(final Boolean encoding, final OutputStream os) throws XMLBuilderException {
        this.os = os;

        try {
            // Writes straight onto the caller's stream; baos stays null, so getBytes and toString
            // fail and endDocument only flushes the writer.
            writer = factory.createXMLStreamWriter(os, UTF8_ENCODING);

            if (encoding) {
                writer.writeStartDocument(UTF8_ENCODING, "1.0");
                documentStarted = true;
            }

        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Problem in constructor", e);
        }
    }

    public XMLBuilder(final Boolean encoding, final Writer os) throws XMLStreamException, FactoryConfigurationError {

        // Characters go to the Writer, which decides the actual encoding even though the
        // declaration says UTF-8; with both baos and os null, appendStream and getBytes throw.
        writer = factory.createXMLStreamWriter(os);

        if (encoding) {
            writer.writeStartDocument(UTF8_ENCODING, "1.0");
            documentStarted = true;
        }
    }

    public void setOverrideEndDocument(final boolean overrideEndDocument) {
        this.overrideEndDocument = overrideEndDocument;
    }

    public int getBufferSize() {
        // Only valid with the in-memory buffer, since baos is null for the other constructors.
        return baos.size();
    }

    public int getFillsSize() {
        return baos.getFillSize();
    }

    /**
     * This is the constructor, all XML data consumed will have this erm 'common' xml tag on the start of the doc - which means you should not be using this
     * for web service responces, as they are just XMLfragments
     * 
     * @throws XMLBuilderException
     */
    public XMLBuilder() throws XMLBuilderException {
        // Always writes the XML declaration.
        this(true);
    }

    /**
     * Writes a start tag with the given name.
     * 
     * @param name
     *            The Xml tag start name
     * @throws XMLBuilderException
     */
    public void writeStartElement(final String name) throws XMLBuilderException {

        try {
            writer.writeStartElement(name);
            // Marks the document started so endDocument will call writeEndDocument, which closes
            // any elements still open.
            documentStarted = true;
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unable to write start node " + name, e);
        }
    }

    public void writeEndElement() throws XMLBuilderException {
        try {
            writer.writeEndElement();
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unable to write end node", e);
        }
    }

    public void writeCData(final String data) throws XMLBuilderException {
        try {
            writer.writeCData(data);
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unable to write CData", e);
        }
    }

    /**
     * This is called when we want a one tag element
     * 
     * @param name
     *            The Xml tag start name
     * @throws XMLBuilderException
     */
    public void writeEmptyElement(final String name) throws XMLBuilderException {
        try {
            writer.writeEmptyElement(name);
            documentStarted = true;
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unable to write empty element", e);
        }
    }

    public void endDocument() throws XMLBuilderException {

        // Runs its body at most once per builder, because documentClosed is set only after it
        // succeeds.
        if (!this.documentClosed && !this.overrideEndDocument) {
            try {
                // A builder that never started anything, such as a fragment with no elements yet,
                // skips writeEndDocument and is only flushed.
                if (documentStarted) writer.writeEndDocument();
                writer.flush();
                // The writer is closed only in buffer mode; for a caller's stream or Writer it is
                // flushed and left open.
                if (baos != null) {
                    writer.close();
                }
                // Set only after success, so a failed attempt leaves the flag false and a later
                // call tries again.
                this.documentClosed = true;
            } catch (final XMLStreamException e) {
                throw new XMLBuilderException("Unable to end document", e);
            }
        }
    }

    public void writeAttribute(final String name, final String value) throws XMLBuilderException {
        try {
            writer.writeAttribute(name, value);
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unbale to write attribute " + name + " " + value, e);
        }
    }

    /**
     * Writes a simple element if the string is not null or empty.
     * 
     * @param elementName
     * @param elementValue
     * @throws XMLBuilderException
     */
    public void writeSimpleElementIfNotEmpty(final String elementName, final String elementValue) throws XMLBuilderException {
        // Both null and "" are skipped, unlike writeSimpleElement, which writes an empty element
        // for "".
        if ((elementValue != null) && (!elementValue.equals("")))
            writeSimpleElement(elementName, elementValue);
    }

    /**
     * Writes a simple element if the string is not null. An empty string will be written.
     * 
     * @param elementName
     * @param elementValue
     * @throws XMLBuilderException
     */
    public void writeSimpleElement(final String elementName, final String elementValue) throws XMLBuilderException {
        // Null writes nothing, while "" writes an element with empty text, such as <a></a>.
        if (elementValue != null) {
            writeStartElement(elementName);
            writeText(elementValue);
            writeEndElement();
        }
    }

    /**
     * Writes the same element multiple times. Useful for situations such as "amounts" which have multiples of the same case.
     * 
     * @param elementName
     * @param elementValues
     * @throws XMLBuilderException
     */
    public void writeSimpleElement(final String elementName, final String... elementValues) throws XMLBuilderException {

        // Each value becomes its own element; a null array writes nothing, and a null entry gives
        // an empty element because writeText maps null to "".
        if (elementValues != null) {
            for (int x = 0; x < elementValues.length; x++) {
                writeStartElement(elementName);
                writeText(elementValues[x]);
                writeEndElement();
            }
        }
    }

    public void writeSimpleElement(final String elementName, final Boolean elementValue) throws XMLBuilderException {

        writeStartElement(elementName);
        // String.valueOf on a null Boolean yields the text "null", so a null value is written
        // rather than skipped.
        writeText(String.valueOf(elementValue));
        writeEndElement();
    }

    public void writeSimpleElement(final String nodeName, final Long nodeValue) throws XMLBuilderException {

        writeStartElement(nodeName);
        // As with Boolean, a null Long is written as the text "null".
        writeText(String.valueOf(nodeValue));
        writeEndElement();

    }

    public void writeSimpleTimeStampElement(final String nodeName, final Date nodeValue) throws XMLBuilderException {

        // A null date writes nothing.
        if (nodeValue != null) {
            writeStartElement(nodeName);
            try {
                writeText(DateUtils.formatDate(XSD_TIMESTAMP, nodeValue));
            } catch (final DateUtils.DateUtilsException e) {
                throw new XMLBuilderException("Could not format date", e);
            }
            writeEndElement();
        }
    }

    public void writeSimpleTimeElement(final String nodeName, final Date nodeValue) throws XMLBuilderException {

        if (nodeValue != null) {
            writeStartElement(nodeName);
            try {
                writeText(DateUtils.formatDate(XSD_TIME, nodeValue));
            } catch (final DateUtils.DateUtilsException e) {
                throw new XMLBuilderException("Could not format date into time", e);
            }
            writeEndElement();
        }
    }

    public void writeSimpleDateElement(final String nodeName, final Date nodeValue) throws XMLBuilderException {

        if (nodeValue != null) {
            writeStartElement(nodeName);
            try {
                writeText(DateUtils.formatDate(XSD_DATE, nodeValue));
            } catch (final DateUtils.DateUtilsException e) {
                throw new XMLBuilderException("Could not format date", e);
            }
            writeEndElement();
        }
    }

    public void writeSimpleElement(final String nodeName, final Double nodeValue) throws XMLBuilderException {

        writeStartElement(nodeName);
        // A null Double is written as the text "null".
        writeText(String.valueOf(nodeValue));
        writeEndElement();

    }

    public void writeSimpleElement(final String nodeName, final int nodeValue) throws XMLBuilderException {

        writeStartElement(nodeName);
        writeText(String.valueOf(nodeValue));
        writeEndElement();

    }

    public void writeSimpleElement(final String nodeName, final Integer nodeValue) throws XMLBuilderException {

        // Unlike the Long and Double overloads, a null Integer writes nothing.
        if (nodeValue != null) {
            writeStartElement(nodeName);
            writeText(String.valueOf(nodeValue));
            writeEndElement();
        }
    }

    public void writeSimpleElement(final String nodeName, final ArrayList<String> nodeValues) throws XMLBuilderException {
        // Same rules as the varargs overload: null list writes nothing, and a null entry gives an
        // empty element.
        if (nodeValues != null) {
            for (int x = 0; x < nodeValues.size(); x++) {
                writeStartElement(nodeName);
                writeText(nodeValues.get(x));
                writeEndElement();
            }
        }
    }

    /**
     * Writes the attribute only if the value is not null.
     */
    public void addAttribute(final XMLBuilder builder, final String attName, final String attValue) throws XMLBuilderException {
        // Writes to the builder passed in, which need not be this one.
        if (attValue != null) {
            builder.writeAttribute(attName, attValue);
        }
    }

    public void writeText(final String text) throws XMLBuilderException {
        String data = "";

        if (text != null) {
            // The writer does not accept null text, so null becomes "", which still closes any
            // pending start tag.
            data = text; // Text cannot be null!!!
        }

        try {
            writer.writeCharacters(data);
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unable to write text", e);
        }
    }

    public void newLine() throws XMLBuilderException {
        try {
            writer.writeCharacters(NEW_LINE);
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unable to write text", e);
        }
    }

    public void writeChars(final char[] chars, final int offset, final int len) throws XMLBuilderException {
        try {
            writer.writeCharacters(chars, offset, len);
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unable to write text", e);
        }
    }

    public void flush() throws XMLBuilderException {
        try {
            writer.flush();
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Problem flushing stream", e);
        }
    }

    /**
     * Get the xml document you created as a byte array
     * 
     * @return Byte array representation of the XML
     * @throws XMLBuilderException
     */
    public byte[] getBytes() throws XMLBuilderException {
        byte[] bytes = null;

        if (baos != null) {
            // Ends the document first, so no further writing is possible afterwards; repeat calls
            // skip the ending because documentClosed is set.
            endDocument(); // Tidy the document up
            bytes = baos.toByteArray();
        } else {
            throw new XMLBuilderException("Stream unavailable", null);

        }
        return bytes;
    }

    public byte[] getBytesAsNewData() throws XMLBuilderException {
        byte[] bytes = null;

        if (baos != null) {
            endDocument(); // Tidy the document up
            bytes = baos.toNewByteArray();
        } else {
            throw new XMLBuilderException("Stream unavailable", null);
        }
        return bytes;
    }

    /**
     * NOTE: This can throw a run time exception
     * 
     * @param xmlStream
     * @throws XMLBuilderException
     */
    public void appendStream(final InputStream xmlStream) throws XMLBuilderException {

        OutputStream streamToAppend = null;

        // Raw bytes need a byte destination, so a builder made with a Writer always fails here.
        if ((os != null) || (baos != null)) {

            if (writer != null) {
                // Empty text closes any pending start tag and the flush pushes buffered writer
                // output, so the appended bytes land after everything written so far.
                writeText(""); // Ensure we stop tags etc
                flush();
            }

            // The constructors never set both, so this picks the one destination present.
            streamToAppend = (os != null) ? os : baos;

            try {
                // The bytes are copied unparsed and unescaped, so they must already be well-formed
                // UTF-8 content for their position.
                StreamHandler.streamData(xmlStream, streamToAppend);
            } catch (final StreamingException e) {
                throw new XMLBuilderException("Unable to append to stream - exception while streaming", e);
            }

        } else {
            throw new XMLBuilderException("Unable to append to stream - outputstream is null", null);
        }
    }

    public void AppendDocument(final InputStream is) throws XMLBuilderException {
        // All work happens in the handler's constructor; the object itself is discarded.
        new AppendDocument(is, this);
    }

    public void AppendDocument(final Reader r) throws XMLBuilderException {
        new AppendDocument(r, this);
    }

    // Creates a SAX parser that does not resolve external entities or load an external DTD
    private static SAXParser newSafeParser() throws Exception {
        final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // setFeature throws if the parser does not recognise a feature, and AppendDocument reports
        // that as XMLBuilderException.
        parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return parserFactory.newSAXParser();
    }

    /**
     * An inner, non-static class, so each instance belongs to an enclosing XMLBuilder.
     */
    public class XMLBuilderException extends Exception {
        private static final long serialVersionUID = 1L;

        public XMLBuilderException(final String message, final Throwable exception) {
            super(message, exception);
        }
    }

    private class AppendDocument extends DefaultHandler {

        /**
         * The builder that receives every replayed event; the enclosing builder in every shown
         * use.
         */
        XMLBuilder xml = null;

        public AppendDocument(final InputStream documentToAppend, final XMLBuilder xml) throws XMLBuilderException {
            this.xml = xml;

            try {
                final SAXParser parser = newSafeParser();
                // Parsing is synchronous and drives the callbacks below in document order; the
                // source declaration, comments and processing instructions are not replayed.
                parser.parse(documentToAppend, this);
            } catch (final Exception e) {
                throw new XMLBuilderException("Unable to append the document to the current builder stream", e);
            }
        }

        public AppendDocument(final Reader documentToAppend, final XMLBuilder xml) throws XMLBuilderException {
            this.xml = xml;

            try {
                final SAXParser parser = newSafeParser();
                parser.parse(new InputSource(documentToAppend), this);
            } catch (final Exception e) {
                throw new XMLBuilderException("Unable to append the document to the current builder stream", e);
            }
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
            try {
                // The factory is not namespace-aware by default, so qName carries any prefix and
                // xmlns declarations arrive as ordinary attributes copied below.
                xml.writeStartElement(qName);
                for (int i = 0; i < attributes.getLength(); i++) {
                    xml.writeAttribute(attributes.getQName(i), attributes.getValue(i));
                }
            } catch (final XMLBuilderException e) {
                throw new SAXException(e);
            }
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName) throws SAXException {
            try {
                xml.writeEndElement();
            } catch (final XMLBuilderException e) {
                throw new SAXException(e);
            }
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) throws SAXException {
            try {
                // The parser may split text into several calls; each chunk is written as it
                // arrives and the writer escapes it.
                xml.writeChars(ch, start, length);
            } catch (final XMLBuilderException e) {
                throw new SAXException(e);
            }
        }
    }

    // Comments
    public void writeComment(final String comment) throws XMLBuilderException {
        try {
            writer.writeComment(comment);
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unable to write Comment", e);
        }
    }

    public void writeComment(final char[] chars, final int start, final int length) throws XMLBuilderException {
        try {
            writer.writeComment(new String(chars, start, length));
        } catch (final XMLStreamException e) {
            throw new XMLBuilderException("Unable to write Comment", e);
        }
    }

    @Override
    public String toString() {
        try {
            // Reading through getBytes ends the document, so the builder cannot be written to
            // after toString; without a buffer getBytes throws and surfaces here as
            // RuntimeException.
            return new String(getBytes(), 0, getBufferSize(), UTF8_ENCODING);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding problems when converting bytes int Java String", e);
        } catch (final XMLBuilderException e) {
            throw new RuntimeException("Problem when inspecting byte stream", e);
        }
    }

    public InputStream toInputSTream() {
        try {
            // Like toString, this ends the document before reading, and any XMLBuilderException is
            // rethrown as RuntimeException.
            return new ByteArrayInputStream(this.getBytes(), 0, this.getFillsSize());
        } catch (final XMLBuilderException e) {
            throw new RuntimeException("Problem when inspecting byte stream", e);
        }
    }

}
