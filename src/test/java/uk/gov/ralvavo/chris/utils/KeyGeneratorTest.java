/*
 * Checks that KeyGenerator gives a new key on each call and that correlation IDs are 32 upper-case
 * hexadecimal characters and differ between calls.
 */
package uk.gov.ralvavo.chris.utils;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyGeneratorTest {

    @Test
    public void keysAndCorrelationIdsAreUnique() throws Exception {
        assertNotEquals(KeyGenerator.getKey(), KeyGenerator.getKey());
        String id = KeyGenerator.getCorrelationID();
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        assertNotEquals(id, KeyGenerator.getCorrelationID());
    }
}
