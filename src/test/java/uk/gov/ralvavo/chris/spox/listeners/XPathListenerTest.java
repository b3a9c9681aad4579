/*
 * Tests for XPathListener. It gathers, for each registered xpath, the text found inside matching
 * elements, including text in their descendants. An xpath that never matches gives an empty array.
 */
package uk.gov.ralvavo.chris.spox.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;

import uk.gov.ralvavo.chris.spox.XMLHandler;

public class XPathListenerTest {

    @Test
    public void collectsTheTextOfEachElementUnderTheXpaths() throws Exception {
        XPathListener listener = new XPathListener();
        listener.addXPath("/Order/Item");
        // This path never occurs, and the test expects an empty array for it rather than a missing
        // entry.
        listener.addXPath("/Order/Missing");
        new XMLHandler(listener).readXML(new ByteArrayInputStream(
                "<Order><Item>A</Item><Item><Name>B</Name><Code>1</Code></Item><Item/><Note>C</Note></Order>".getBytes("UTF-8")));
        Map<String, String[]> results = listener.getResults();
        // Text from the nested Name and Code counts toward its Item, in document order. The empty
        // Item adds nothing, and Note lies outside the xpath.
        assertArrayEquals(new String[] {"A", "B", "1"}, results.get("/Order/Item"));
        assertEquals(0, results.get("/Order/Missing").length);
    }

    @Test
    public void takesOnlyTheGivenLengthOfAReusedCharacterBuffer() throws Exception {
        XPathListener listener = new XPathListener();
        listener.addXPath("/Order/Item");
        // Calls the listener directly, without a parser, so the test controls the exact buffer and
        // length passed.
        listener.xpathFound("/Order/Item");
        listener.characterDataFound("A-left-over".toCharArray(), 1);
        listener.endElementFound("Item");
        assertArrayEquals(new String[] {"A"}, listener.getResults().get("/Order/Item"));
    }
}
