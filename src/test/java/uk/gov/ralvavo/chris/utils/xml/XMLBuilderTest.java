/*
 * Checks the XML builder: escaping of attribute and text values, skipping of null or empty values,
 * and repeated elements from several values. It also covers closing open elements at the end, and
 * appending another document or a raw stream inside the current element.
 */
package uk.gov.ralvavo.chris.utils.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class XMLBuilderTest {

    @Test
    public void buildsADocumentAndClosesOpenElementsAtTheEnd() throws Exception {
        XMLBuilder xml = new XMLBuilder();
        xml.writeStartElement("Return");
        // The < must come out as &lt; in the attribute value.
        xml.writeAttribute("id", "a<b");
        xml.writeSimpleElement("Name", "Tom & Jerry");
        // A null String writes no element, while the null Boolean below is written as the text
        // null.
        xml.writeSimpleElement("Skipped", (String) null);
        xml.writeSimpleElementIfNotEmpty("AlsoSkipped", "");
        xml.writeSimpleElement("Flag", (Boolean) null);
        // Each value gives its own Amount element.
        xml.writeSimpleElement("Amount", "1", "2");
        // Left open, toString closes it and then the root.
        xml.writeStartElement("Open");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Return id=\"a&lt;b\"><Name>Tom &amp; Jerry</Name>"
                + "<Flag>null</Flag><Amount>1</Amount><Amount>2</Amount><Open></Open></Return>", xml.toString());
    }

    @Test
    public void appendedDocumentIsNestedAndEscapedWhileAStreamIsCopiedAsItIs() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Built with false and an output stream, the builder writes to that stream with no XML
        // declaration, as the expected output shows.
        XMLBuilder xml = new XMLBuilder(false, out);
        xml.writeStartElement("Wrapper");
        // The appended document loses its declaration, and its &amp; is escaped again on output,
        // while appendStream copies its bytes as given.
        xml.AppendDocument(new ByteArrayInputStream("<?xml version=\"1.0\"?><In a=\"1\">x &amp; y</In>".getBytes()));
        xml.writeStartElement("Raw");
        xml.appendStream(new ByteArrayInputStream("<Copied/>".getBytes()));
        xml.endDocument();
        assertEquals("<Wrapper><In a=\"1\">x &amp; y</In><Raw><Copied/></Raw></Wrapper>", out.toString("UTF-8"));
    }

    @Test
    public void appendedDocumentNamingAnExternalDtdIsAppendedWithoutLoadingIt() throws Exception {
        XMLBuilder xml = new XMLBuilder();
        // No such DTD file exists, so this passes only if the parser does not fetch it; the
        // DOCTYPE is also left out of the output.
        xml.AppendDocument(new ByteArrayInputStream("<!DOCTYPE In SYSTEM \"no-such.dtd\"><In>x</In>".getBytes()));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><In>x</In>", xml.toString());
    }
}
