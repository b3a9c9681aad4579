/*
 * Compresses a fixed block of bytes with the JDK's gzip or zlib streams. The compressed data is
 * then written through the matching inflating stream from Inflater.Factory in pieces of various
 * sizes, with a flush after each piece. The result must equal the original bytes, however the
 * input was split and even when extra bytes follow the compressed stream.
 */
package uk.gov.ralvavo.chris.utils.decompression;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class DecompressionTest {

    /**
     * 20000 letters drawn from eight values with a fixed seed, so the data is the same on every
     * run and compresses into many bytes to split.
     */
    private static final byte[] DATA = new byte[20000];
    static {
        Random random = new Random(7);
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) ('a' + random.nextInt(8));
        }
    }

    private static byte[] compress(boolean gzip) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib-wrapped deflate, so each format gets its own inflater
        // class.
        OutputStream out = gzip ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes);
        out.write(DATA);
        out.close();
        return bytes.toByteArray();
    }

    /** Writes the compressed bytes in pieces of the given size, flushing after each. */
    private static byte[] decompress(byte[] compressed, int piece, String inflater) throws Exception {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The inflater class is chosen by name, and 512 is passed as the buffer size.
        OutputStream out = Inflater.Factory.newInstance(inflater, result, 512);
        for (int i = 0; i < compressed.length; i += piece) {
            // The last piece is cut to what remains. For example, 7 bytes in pieces of 5 gives 5
            // and then 2.
            out.write(compressed, i, Math.min(piece, compressed.length - i));
            out.flush();
        }
        out.close();
        return result.toByteArray();
    }

    @Test
    public void gzipWrittenInAnySplitDecompressesTheSame() throws Exception {
        byte[] gzip = compress(true);
        // Pieces of 5 and then 1 byte split the gzip header and trailer across writes.
        for (int piece : new int[] { gzip.length, 5, 1 }) {
            assertArrayEquals("pieces of " + piece, DATA, decompress(gzip, piece, GZipOutputStream.class.getName()));
        }
    }

    @Test
    public void zlibWrittenInSmallPiecesDecompressesTheSameAndIgnoresWhatFollowsTheStream() throws Exception {
        byte[] zlib = compress(false);
        byte[] followed = Arrays.copyOf(zlib, zlib.length + 2);
        // A carriage return and line feed follow the end of the zlib stream. Decompression must
        // stop there and not add them to the output.
        followed[zlib.length] = '\r';
        followed[zlib.length + 1] = '\n';
        for (int piece : new int[] { zlib.length, 3 }) {
            assertArrayEquals("pieces of " + piece, DATA, decompress(zlib, piece, ZLibOutputStream.class.getName()));
        }
        assertArrayEquals(DATA, decompress(followed, 3, ZLibOutputStream.class.getName()));
    }
}
