/*
 * Checks that XMLDataItemsExtractor, configured with an xpath that carries an attribute condition,
 * copies each matching element with its whole subtree into an in-memory byte array.
 */
package uk.gov.ralvavo.chris.spox.listeners;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import uk.gov.ralvavo.chris.spox.XMLHandler;
import uk.gov.ralvavo.chris.utils.config.ChRISConfig;

/** The xpath, with its attribute condition, comes from src/test/resources/config/spox-test-config.xml. */
public class XMLDataItemsExtractorTest {

    @Test
    public void copiesConfiguredElementsIntoMemory() throws Exception {
        XMLDataItemsExtractor extractor = new XMLDataItemsExtractor(ChRISConfig.getNode("urn:spox-test:dataitems"), null);
        new XMLHandler(extractor).readXML(new ByteArrayInputStream(("<Order><Item type=\"book\">A</Item>"
                + "<Item type=\"pen\"><Name>B &amp; C</Name></Item><Item type=\"pen\"/></Order>").getBytes("UTF-8")));
        // Only the two pen items are copied; the book item is skipped. The entity stays escaped,
        // and the empty Item comes out with an explicit end tag.
        assertEquals("<Item type=\"pen\"><Name>B &amp; C</Name></Item><Item type=\"pen\"></Item>",
                new String((byte[]) extractor.getResults(), "UTF-8"));
    }
}
