/*
 * Tests StaxXMLReader through a subclass that listens for one registered xpath. While the reader
 * is inside that xpath, the subclass records start, end and character events. When the xpath ends,
 * it rebuilds them as XML, stores the result and asks the reader to stop. The seen list records
 * the current path at each start element, which shows where reading ended.
 */
package uk.gov.ralvavo.chris.stax;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.junit.Test;

import uk.gov.ralvavo.chris.utils.events.CharacterDataEvent;
import uk.gov.ralvavo.chris.utils.events.ElementAttribute;
import uk.gov.ralvavo.chris.utils.events.ElementNamespace;
import uk.gov.ralvavo.chris.utils.events.EndElementEvent;
import uk.gov.ralvavo.chris.utils.events.StartElementEvent;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public class StaxXMLReaderTest {

    /** Records the events under a registered path, replays them as XML, then stops reading. */
    static class FragmentReader extends StaxXMLReader {
        final List<String> seen = new ArrayList<String>();
        private final List<Object> events = new ArrayList<Object>();

        FragmentReader(String xml, String xpath, String key) throws XMLStreamException {
            super(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // Maps the xpath to a key. The reader sets isInXpath while the current element matches
            // this path.
            registeredXpaths.put(xpath, key);
        }

        @Override
        protected void startElementFound() {
            // Calls super first so that currentXpath and isInXpath already include this element;
            // otherwise the matched element's own start would be missed.
            super.startElementFound();
            seen.add(currentXpath());
            if (isInXpath) {
                StartElementEvent start = new StartElementEvent();
                start.setElementName(xmlr.getLocalName());
                for (int i = 0; i < xmlr.getAttributeCount(); i++) {
                    ElementAttribute attribute = new ElementAttribute();
                    // An empty prefix becomes null, so the unprefixed attribute y is written
                    // without a prefix in the expected output.
                    attribute.setAttributePrefix(xmlr.getAttributePrefix(i).isEmpty() ? null : xmlr.getAttributePrefix(i));
                    attribute.setAttributeLocalName(xmlr.getAttributeLocalName(i));
                    attribute.setAttributeValue(xmlr.getAttributeValue(i));
                    start.addAttributes(attribute);
                }
                for (int i = 0; i < xmlr.getNamespaceCount(); i++) {
                    ElementNamespace namespace = new ElementNamespace();
                    namespace.setNamespacePrefix(xmlr.getNamespacePrefix(i));
                    namespace.setNamespaceURI(xmlr.getNamespaceURI(i));
                    start.addNamespace(namespace);
                }
                events.add(start);
            }
        }

        @Override
        protected void endElementFound() {
            // The end event is recorded before super runs, while isInXpath still holds for the
            // element being closed, so the matched element's own end tag is kept.
            if (isInXpath) events.add(new EndElementEvent());
            super.endElementFound();
        }

        @Override
        protected void charactersFound() {
            if (isInXpath) events.add(new CharacterDataEvent(xmlr.getText()));
        }

        @Override
        protected void xPathFound(String xpath) {
        }

        /**
         * Rebuilds the recorded events into text, stores it under the xpath and calls stopPlease,
         * so pull returns without reading the rest of the document.
         */
        @Override
        protected void xPathFinished(String xpath) {
            try {
                XMLBuilder builder = new XMLBuilder(false);
                buildXML(events, builder);
                results.put(xpath, builder.toString());
            } catch (XMLBuilder.XMLBuilderException e) {
                throw new RuntimeException(e);
            }
            stopPlease();
        }

        @Override
        protected void startDocument(String path) {
        }

        @Override
        public void endDocument() {
            seen.add("end of document");
        }
    }

    @Test
    public void replaysTheMatchedElementAndStopsWhenAsked() throws Exception {
        // A run of 301 'x' characters, compared against the short escaped text in the same
        // fragment.
        String longText = new String(new char[301]).replace('\0', 'x');
        // The xpath names Body without its prefix, yet it matches p:Body, so matching uses local
        // names.
        FragmentReader reader = new FragmentReader("<Doc><Head>1</Head><p:Body xmlns:p=\"urn:p\" p:x=\"1\" y=\"2\">"
                + "<Short>a &amp; b</Short><Long>" + longText + "</Long></p:Body><Tail/></Doc>", "/Doc/Body", "body");
        reader.pull();

        // The element is written by local name but keeps its namespace declaration and prefixed
        // attribute. The 301-character text comes out in CDATA while the short text stays
        // entity-escaped.
        assertEquals("<Body p:x=\"1\" y=\"2\" xmlns:p=\"urn:p\"><Short>a &amp; b</Short><Long><![CDATA["
                + longText + "]]></Long></Body>", reader.getRsults().get("/Doc/Body"));
        // pull ended at the end of Body: Tail and the end of the document were never read
        assertEquals("[/Doc, /Doc/Head, /Doc/Body, /Doc/Body/Short, /Doc/Body/Long]", reader.seen.toString());
    }

    @Test
    public void ignoresWhitespaceThatTheDtdMakesIgnorable() throws Exception {
        // The internal DTD declares Doc as element-only content, so the newline and indent around
        // Body count as ignorable whitespace.
        FragmentReader reader = new FragmentReader("<!DOCTYPE Doc [<!ELEMENT Doc (Body)><!ELEMENT Body (#PCDATA)>]>\n"
                + "<Doc>\n  <Body>a</Body>\n</Doc>", "/Doc/Body", "body");
        reader.pull();
        assertEquals("<Body>a</Body>", reader.getRsults().get("/Doc/Body"));
    }
}
