/*
 * These tests drive XMLFragmentExtractor and its normalising subclass over a small order. The
 * extracted fragments go to a ManagedStandardXMLOutputStream under an Extract root. A NodeModifier
 * renames elements and strips attributes, and a PostXpathProcessor writes a comment naming each
 * xpath as its fragment begins. The tests compare the exact bytes written, so whitespace handling
 * is visible. The last test calls the listener methods directly, in the order XMLHandler would.
 */
package uk.gov.ralvavo.chris.spox.listeners;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Test;

import uk.gov.ralvavo.chris.spox.XMLHandler;
import uk.gov.ralvavo.chris.spox.listeners.processing.NodeModifier;
import uk.gov.ralvavo.chris.spox.listeners.processing.PostXpathProcessor;
import uk.gov.ralvavo.chris.utils.config.ChRISConfig;
import uk.gov.ralvavo.chris.utils.xml.ManagedStandardXMLOutputStream;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;
import uk.gov.ralvavo.chris.utils.xml.XMLRootElement;

/** The xpaths come from src/test/resources/config/spox-test-config.xml. */
public class XMLFragmentExtractorTest {

    /**
     * The second Item holds newlines and padding around Name, so whitespace handling shows. Other
     * sits outside the configured xpaths and should not appear.
     */
    private static final String ORDER = "<Order><Item type=\"book\">A</Item>"
            + "<Item type=\"pen\">\n  <Name> B </Name>\n</Item><Other>x</Other><Note>C</Note></Order>";

    /**
     * Shared by extract and the buffer test. JUnit builds a new instance for each test, so each
     * test starts with an empty stream.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private XMLFragmentExtractor extract(boolean normalising) throws Exception {
        ManagedStandardXMLOutputStream destination = new ManagedStandardXMLOutputStream(out, null,
                new XMLRootElement("Extract", Collections.<String, String>emptyMap()));
        NodeModifier modifier = new NodeModifier();
        // In the expected output, Name appears as Title and Item appears without its type
        // attribute; these two modifiers produce that.
        modifier.addModifier("name", "Title");
        modifier.addAttributeModifier("Item", true);
        PostXpathProcessor processor = new PostXpathProcessor() {
            public void processElement(String element, XMLBuilder builder) {
            }

            // Writing the xpath as a comment before each fragment makes the expected output show
            // which xpath produced which fragment.
            public void reportXpathfound(String xpath, XMLBuilder builder) {
                try {
                    builder.writeComment(xpath);
                } catch (XMLBuilder.XMLBuilderException e) {
                    throw new IllegalStateException(e);
                }
            }

            public void reportXpathFinished(String xpath, XMLBuilder builder) {
            }
        };
        XMLFragmentExtractor extractor = normalising
                ? new NormalisingfXMLFragmentExtractor(ChRISConfig.getNode("urn:spox-test:fragments"), destination, modifier, processor)
                : new XMLFragmentExtractor(ChRISConfig.getNode("urn:spox-test:fragments"), destination, modifier, processor);
        new XMLHandler(extractor).readXML(new ByteArrayInputStream(ORDER.getBytes("UTF-8")));
        // The destination is closed before out is read, so the expected output already contains
        // the closing Extract tag.
        destination.close();
        return extractor;
    }

    @Test
    public void copiesConfiguredFragmentsToTheManagedStream() throws Exception {
        XMLFragmentExtractor extractor = extract(false);
        // Without normalising, the newlines and spaces inside the second Item and around " B " are
        // copied unchanged.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Extract><!--/Order/Item--><Item>A</Item>"
                + "<!--/Order/Item--><Item>\n  <Title> B </Title>\n</Item><!--/Order/Note--><Note>C</Note></Extract>",
                out.toString("UTF-8"));
        // the Reporter configured for /Order/Item counted its fragments; /Order/Note has none
        assertEquals(Collections.singletonMap("/Order/Item", 2), extractor.getResults());
    }

    @Test
    public void normalisingExtractorWritesEachElementsTextTrimmed() throws Exception {
        extract(true);
        // Same input as before, but the whitespace-only text inside Item is dropped and " B "
        // becomes "B".
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Extract><!--/Order/Item--><Item>A</Item>"
                + "<!--/Order/Item--><Item><Title>B</Title></Item><!--/Order/Note--><Note>C</Note></Extract>",
                out.toString("UTF-8"));
    }

    @Test
    public void normalisingExtractorTakesOnlyTheGivenLengthOfACharacterBuffer() throws Exception {
        ManagedStandardXMLOutputStream destination = new ManagedStandardXMLOutputStream(out, null,
                new XMLRootElement("Extract", Collections.<String, String>emptyMap()));
        XMLFragmentExtractor extractor = new NormalisingfXMLFragmentExtractor(
                ChRISConfig.getNode("urn:spox-test:fragments"), destination, null, null);
        extractor.xpathFound("/Order/Note");
        extractor.startElementFound("Note");
        // The array holds eleven characters, but only the first is counted, so just "C" may reach
        // the output.
        extractor.characterDataFound("C-left-over".toCharArray(), 1);
        extractor.endElementFound("Note");
        extractor.xpathFinished();
        extractor.documentFinished();
        destination.close();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Extract><Note>C</Note></Extract>", out.toString("UTF-8"));
    }
}
