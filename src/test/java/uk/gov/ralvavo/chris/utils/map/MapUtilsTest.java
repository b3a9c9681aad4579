/*
 * Checks that a map survives mapToXML followed by xMLtoMap, and that reading XML into an existing
 * map overwrites matching keys, leaves other entries alone and ignores namespace prefixes on the
 * Key and Value elements.
 */
package uk.gov.ralvavo.chris.utils.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MapUtilsTest {

    @Test
    public void mapSurvivesTheRoundTripThroughXML() throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // The ampersand and angle brackets check that the value is escaped when written and
        // restored when read.
        map.put("name", "Tom & <Jerry>");
        map.put("empty", "");
        map.put("none", null);
        Map<String, String> back = MapUtils.xMLtoMap(MapUtils.mapToXML(map));
        // A size of 3 shows that keys with empty and null values are still written and read back;
        // only their values are lost.
        assertEquals(3, back.size());
        assertEquals("Tom & <Jerry>", back.get("name"));
        // empty and missing values both come back as null
        assertNull(back.get("empty"));
        assertNull(back.get("none"));
    }

    @Test
    public void readingIntoAMapKeepsItsOtherEntriesAndStripsPrefixes() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("kept", "1");
        map.put("a", "old");
        // The m: prefixes on Key and Value are still matched, so "a" is overwritten with "new" and
        // "kept" is left unchanged.
        MapUtils.xMLtoMap(map, new ByteArrayInputStream(
                "<Map><Item><m:Key xmlns:m=\"urn:m\">a</m:Key><m:Value xmlns:m=\"urn:m\">new</m:Value></Item></Map>".getBytes()));
        // Copying into a TreeMap sorts the keys, so toString gives a fixed string whatever the
        // HashMap's iteration order.
        assertEquals("{a=new, kept=1}", new java.util.TreeMap<String, String>(map).toString());
    }
}
