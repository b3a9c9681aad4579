/*
 * Exercises the streaming helpers: token substitution in a template stream, and skipping within
 * it. It also covers chaining streams with XML declarations removed, converting a string whose
 * UTF-8 bytes cross a 4096-byte offset, and line-based copying with record counts.
 */
package uk.gov.ralvavo.chris.utils.streaming;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StreamsTest {

    private static InputStream in(String s) throws Exception {
        return StringUtils.convertStringToInputStream(s);
    }

    @Test
    public void tokensAreReplacedByTheirStreams() throws Exception {
        Map<String, InputStream> tokens = new HashMap<String, InputStream>();
        // Non-ASCII characters in a token name and in a value check that the template's UTF-8
        // encoding is kept through substitution.
        tokens.put("${B\u00d6DY}", in("<b>\u00e9</b>"));
        tokens.put("${END}", in("<c/>"));
        tokens.put("${START}", in("<z/>"));
        // HashMap order is arbitrary, so the expected output shows that tokens are placed by their
        // position in the template.
        TokenisedInputStream stream = new TokenisedInputStream("<a>${START}${B\u00d6DY}</a>${END}", "UTF-8", tokens);
        assertEquals("<a><z/><b>\u00e9</b></a><c/>", StringUtils.convertInputStreamToString(stream));
    }

    @Test
    public void skipStopsAtTokensAndAtTheEndOfTheTemplate() throws Exception {
        Map<String, InputStream> tokens = new HashMap<String, InputStream>();
        tokens.put("${X}", in("x"));
        TokenisedInputStream stream = new TokenisedInputStream("head${X}tail", "UTF-8", tokens);
        // skip(100) stops at the start of ${X} after the 4 bytes of head, and the next read gives
        // the token's x.
        assertEquals(4, stream.skip(100));
        assertEquals('x', stream.read());
        assertEquals('t', stream.read());
        // After t, skip returns the 3 remaining bytes of ail, and the stream then ends with -1.
        assertEquals(3, stream.skip(100));
        assertEquals(-1, stream.read());
    }

    @Test
    public void chainedStreamsAreReadInTurnAndDeclarationsStripped() throws Exception {
        ChainedInputStream chain = new ChainedInputStream();
        chain.add(in("<?xml version=\"1.0\"?><a>"));
        // An empty stream in the chain is passed over without ending the chain.
        chain.add(in(""));
        chain.add(in("</a>"));
        assertEquals("<a></a>", StringUtils.convertInputStreamToString(new XmlDeclarationStrippingInputStream(chain)));
        // Input without a declaration comes through unchanged.
        assertEquals("x<b/>", StringUtils.convertInputStreamToString(new XmlDeclarationStrippingInputStream(in("x<b/>"))));
    }

    @Test
    public void characterSplitAcrossReadsIsDecodedWhole() throws Exception {
        StringBuilder s = new StringBuilder();
        // 4095 one-byte characters put the two UTF-8 bytes of the é at offsets 4095 and 4096, so a
        // reader filling 4096-byte blocks would get them in separate reads.
        for (int i = 0; i < 4095; i++) {
            s.append('a');
        }
        s.append("\u00e9\u20ac");
        assertEquals(s.toString(), StringUtils.convertInputStreamToString(in(s.toString())));
    }

    @Test
    public void streamHandlerCopiesWithHeaderAndCountsRecords() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With the header flag, H and a newline come first; the result of 3 matches the header
        // line plus the two input lines.
        assertEquals(3, StreamHandler.streamData(new ByteArrayInputStream("a\nb".getBytes("UTF-8")), out, "H", true));
        assertEquals("H\na\nb", out.toString("UTF-8"));
        // CRLF and LF both end a record, and the trailing newline adds no empty record, so the
        // count is 3.
        assertEquals(3, StreamHandler.streamDataWithRecCount(new ByteArrayInputStream("a\r\nb\nc\n".getBytes("UTF-8")),
                new ByteArrayOutputStream()));
    }
}
