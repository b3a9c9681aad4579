/*
 * Wraps a destination OutputStream and brackets whatever is written through it with an XML
 * declaration, an optional root start tag with attributes, optional metadata bytes, and a matching
 * root end tag. The constructor writes the opening at once through startNewDocument, and the write
 * methods pass bytes straight through. Close writes the end tag and closes the destination only
 * while isWriting is set. Subclasses reuse startNewDocument and writeEndInformation, and the
 * destination field is protected so they can swap streams between documents.
 */
package uk.gov.ralvavo.chris.utils.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import uk.gov.ralvavo.chris.UnImplementedOperationException;

public class ManagedStandardXMLOutputStream extends ManagedXMLOutputStream {
    protected OutputStream destination;
    protected byte[] metaInformation;
    /**
     * True from startNewDocument until writeEndInformation; close checks it, so a second close
     * writes and closes nothing.
     */
    protected boolean isWriting;
    private XMLRootElement element;

    public ManagedStandardXMLOutputStream(final OutputStream destination, final byte[] metaInformation,
                                          final XMLRootElement xmlRoot) throws XMLProcessingException {
        this.destination = destination;
        this.metaInformation = metaInformation;
        element = xmlRoot;
        try {
            // Once construction succeeds, the declaration and root start tag are already on the
            // destination.
            startNewDocument();
        } catch (final Exception e) {
            throw new XMLProcessingException("Exception initialising the stream", e);
        }
    }

    // this method just ignores this behaviour, its just a null routine
    @Override
    public void addOneToCount() throws XMLProcessingException {
    }

    @Override
    public void write(final byte[] b) throws IOException {
        destination.write(b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        destination.write(b, off, len);
    }

    @Override
    public void write(final int b) throws IOException {
        destination.write(b);
    }

    protected void writeStartInformation() throws Exception {

        final byte[] encodingBytes = new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(), "UTF-8")
                .getBytes();
        destination.write(encodingBytes);

        final String rootName = element.getRootName();
        // A null root name writes no root tag, so metadata and later content become top-level
        // output.
        if (rootName != null) {
            destination.write("<".getBytes());
            destination.write(rootName.getBytes(StandardCharsets.UTF_8));
            writeAttributes(element.getRootAttributes());
            destination.write(">".getBytes());
        }
        // Metadata bytes go right after the root start tag, as the first content inside the root.
        if (metaInformation != null)
            destination.write(metaInformation);
    }

    protected void writeEndInformation() throws IOException {
        String startTag = null;
        // Null-checked here, so ending a document works even when no root element was supplied.
        if (element != null)
            startTag = element.getRootName();
        if (startTag != null) {
            destination.write("</".getBytes());
            destination.write(startTag.getBytes(StandardCharsets.UTF_8));
            destination.write(">".getBytes());
        }
        isWriting = false;
    }

    protected void startNewDocument() throws Exception {
        writeStartInformation();
        isWriting = true;
    }

    @Override
    public void close() throws IOException {
        if (isWriting) {
            writeEndInformation();
            // The destination is closed only together with writing the end tag.
            destination.close();
        }
    }

    protected void writeAttributes(final Map<String, String> attrbs) throws IOException {
        // Attributes appear in the map's iteration order, each as name="value" preceded by a
        // space.
        for (final String key : attrbs.keySet()) {
            destination.write(" ".getBytes());
            destination.write(key.getBytes(StandardCharsets.UTF_8));
            destination.write("=".getBytes());
            destination.write("\"".getBytes());
            destination.write(attrbs.get(key).getBytes(StandardCharsets.UTF_8));
            destination.write("\"".getBytes());
        }
    }

    @Override
    public int getCurrentCount() {
        // Counting is left to subclasses; on this class the call always throws.
        throw new UnImplementedOperationException("This does not implement the method, please override");
    }
}
