/*
 * Round-trips a SerializedException through its XML form. One test serialises a wrapped throwable
 * to bytes and reads it back from a stream. The other builds an exception directly from an XML
 * string whose elements carry a namespace prefix.
 */
package uk.gov.ralvavo.chris.utils.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SerializedExceptionTest {

    @Test
    public void exceptionSurvivesTheRoundTripThroughXML() throws Exception {
        // The angle brackets in the message have to survive escaping on write and unescaping on
        // read.
        SerializedException original = new SerializedException(new IllegalStateException("broken <here>"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        original.serialise(out);

        SerializedException back = new SerializedException(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("broken <here>", back.getMessage());
        assertEquals(original.getThrowable(), back.getThrowable());
        // The throwable text begins like a standard stack trace line: the class name, a colon,
        // then the message.
        assertTrue(back.getThrowable().startsWith("java.lang.IllegalStateException: broken <here>"));
    }

    @Test
    public void namespacedElementsAreReadAndAnEmptyMessageStaysEmpty() {
        SerializedException back = new SerializedException("<e:Exception xmlns:e=\"urn:e\"><e:Message/>"
                + "<e:Throwable>trace</e:Throwable></e:Exception>");
        // An empty Message element reads back as "", not null.
        assertEquals("", back.getMessage());
        assertEquals("trace", back.getThrowable());
    }
}
