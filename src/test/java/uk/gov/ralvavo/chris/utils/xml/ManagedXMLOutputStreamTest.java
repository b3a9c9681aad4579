/*
 * Tests the managed XML output streams, which wrap the written bytes in an XML declaration and a
 * root element built from a name and ordered attributes. The standard stream frames a single
 * destination, puts optional metadata after the start tag, and accepts a second close. The
 * chunking stream counts items through addOneToCount; once the chunk size is passed, it moves on
 * to a new framed destination taken from a supplier. A failure writing a frame surfaces as
 * XMLProcessingException, with the IOException as its cause.
 */
package uk.gov.ralvavo.chris.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ManagedXMLOutputStreamTest {

    private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private static XMLRootElement root() {
        // LinkedHashMap keeps b before a, and the expected output shows attributes written in that
        // order, not sorted.
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("b", "2");
        attributes.put("a", "1");
        return new XMLRootElement("Items", attributes);
    }

    @Test
    public void standardStreamFramesWhatIsWrittenInTheRootElement() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The metadata bytes follow the root start tag, ahead of anything written.
        ManagedStandardXMLOutputStream stream = new ManagedStandardXMLOutputStream(out, "<Meta/>".getBytes(), root());
        stream.write("<Item/>".getBytes());
        stream.close();
        // The second close writes nothing more: the end tag appears once.
        stream.close();
        assertEquals(DECLARATION + "<Items b=\"2\" a=\"1\"><Meta/><Item/></Items>", out.toString("UTF-8"));
    }

    @Test
    public void chunkingStreamTakesANewFramedDestinationPastTheChunkSize() throws Exception {
        final List<ByteArrayOutputStream> destinations = new ArrayList<ByteArrayOutputStream>();
        // With chunk size 2, the first two items go to the initial stream. The third addOneToCount
        // makes the count 3, which passes the size, so the stream takes a supplier destination and
        // the count restarts at 1.
        ManagedChunkingXMLOutputStream stream = new ManagedChunkingXMLOutputStream(2, new ByteArrayOutputStream(),
                () -> {
                    destinations.add(new ByteArrayOutputStream());
                    return destinations.get(destinations.size() - 1);
                }, null, root());
        for (int i = 0; i < 3; i++) {
            stream.addOneToCount();
            stream.write("<Item/>".getBytes());
        }
        stream.close();
        assertEquals(1, destinations.size());
        // The new chunk holds only the third item, framed with its own declaration and root.
        assertEquals(DECLARATION + "<Items b=\"2\" a=\"1\"><Item/></Items>", destinations.get(0).toString("UTF-8"));
        assertEquals(1, stream.getCurrentCount());
        // a chunk switch keeps the running total; only a switch past maxSize restarts it
        assertEquals(3, stream.getAccumulatedCount());
    }

    @Test
    public void chunkingStreamRestartsTheTotalPastTheMaximumSize() throws Exception {
        // A one-element array lets the supplier lambda count the switches.
        final int[] switches = {0};
        ManagedChunkingXMLOutputStream stream = new ManagedChunkingXMLOutputStream(0, 2, new ByteArrayOutputStream(),
                () -> {
                    switches[0]++;
                    return new ByteArrayOutputStream();
                }, null, root());
        for (int i = 0; i < 5; i++) {
            stream.addOneToCount();
        }
        assertEquals(2, switches[0]);
        // The total restarted, whereas in the previous test it stays at 3 after a plain chunk
        // switch.
        assertEquals(1, stream.getAccumulatedCount());
    }

    @Test
    public void failureToWriteTheFrameIsReported() {
        OutputStream broken = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        try {
            // The frame is written during construction, so a destination that cannot be written
            // fails the constructor itself.
            new ManagedStandardXMLOutputStream(broken, null, root());
            fail("a destination that cannot be written must be reported");
        } catch (XMLProcessingException expected) {
            assertEquals("disk full", expected.getCause().getMessage());
        }
    }

    @Test
    public void failureToWriteTheFrameOfANewChunkIsReported() throws Exception {
        ManagedChunkingXMLOutputStream stream = new ManagedChunkingXMLOutputStream(1, new ByteArrayOutputStream(),
                () -> new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("disk full");
                    }
                }, null, root());
        // With chunk size 1, the first count fits; the second passes it, and writing the new
        // destination's frame fails.
        stream.addOneToCount();
        try {
            stream.addOneToCount();
            fail("a new chunk that cannot be written must be reported");
        } catch (XMLProcessingException expected) {
            assertEquals("disk full", expected.getCause().getMessage());
        }
    }
}
