/*
 * Reads the test configuration, merged from the directory given by -Dconfigxmldir, first as raw
 * XML and then through ChRISConfig lookups. The second test checks that absent items, items that
 * occur twice where one is asked for, and missing attributes each raise their own exception.
 */
package uk.gov.ralvavo.chris.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hmrc.middleware.config.file.XMLFileController;
import hmrc.middleware.config.utils.PropertiesLoader;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;

/** Reads src/test/resources/config/spox-test-config.xml through -Dconfigxmldir. */
public class ChRISConfigTest {

    private static final String ITEMS = "urn:spox-test:dataitems";

    @Test
    public void looksUpValuesAndAttributesInTheMergedConfiguration() {
        assertEquals("", PropertiesLoader.loadProperties().getProperty("FOLDER.NAME"));
        InputStream merged = XMLFileController.getController().getXMLData();
        // The "\\A" delimiter makes the first token the whole stream, so the merged XML is read as
        // one string.
        String xml = new Scanner(merged, "UTF-8").useDelimiter("\\A").next();
        // In the merged document, each source file is wrapped in a File element named after it,
        // under a single wrapper root.
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MiddlewareConfigWrapper><File filename="));
        assertTrue(xml.contains("spox-test-config.xml\"><SpoxTest>"));

        ChRISNode items = ChRISConfig.getNode(ITEMS);
        // validate finds the single Xpath item under the node, and getValue gives its text, with
        // the attribute condition included.
        assertEquals("/Order/Item[type=\"pen\"]", ConfigUtils.getValue(ConfigUtils.validate(items, "Xpaths/Xpath")));
        assertEquals("2", ConfigUtils.validateAndGetAttribute(items, "version"));
        assertEquals(1, ChRISConfig.getNodes(ITEMS).length);
        // An unknown key gives null from getNode but an empty array from getNodes.
        assertNull(ChRISConfig.getNode("urn:spox-test:absent"));
        assertEquals(0, ChRISConfig.getNodes("urn:spox-test:absent").length);
    }

    @Test
    public void missingOrRepeatedItemsAreReported() {
        ChRISNode fragments = ChRISConfig.getNode("urn:spox-test:fragments");
        // Two Copy/Element items exist, which sets up the next check.
        assertEquals(2, ConfigUtils.validateConfig(fragments, "Copy/Element").length);
        try {
            ConfigUtils.validate(fragments, "Copy/Missing");
            fail("a missing item must be reported");
        } catch (ConfigItemNotSetException expected) {
        }
        try {
            // getXPath expects one match, so the two Copy/Element items make it throw.
            fragments.getXPath("Copy/Element");
            fail("two items where one is asked for must be reported");
        } catch (ChRISConfigException expected) {
        }
        try {
            ConfigUtils.validateAndGetAttribute(fragments, "version");
            fail("a missing attribute must be reported");
        } catch (ConfigItemNotSetException expected) {
        }
    }
}
