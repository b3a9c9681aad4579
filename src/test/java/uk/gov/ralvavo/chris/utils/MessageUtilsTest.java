/*
 * Checks that a message class ending in "-TIL" gives "Y" for test-in-live and that any other class
 * gives "N".
 */
package uk.gov.ralvavo.chris.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageUtilsTest {

    @Test
    public void testInLiveMessageClassesEndInTil() {
        assertEquals("Y", MessageUtils.getTestInLive("HMRC-CT-CT600-TIL"));
        assertEquals("N", MessageUtils.getTestInLive("HMRC-CT-CT600"));
    }
}
