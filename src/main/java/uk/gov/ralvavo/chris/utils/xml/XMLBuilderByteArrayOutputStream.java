package uk.gov.ralvavo.chris.utils.xml;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The in-memory buffer behind XMLBuilder, which also tells how far it is filled.
 */
public class XMLBuilderByteArrayOutputStream extends ByteArrayOutputStream {

    /**
     * @return the number of bytes written into the buffer so far
     */
    public synchronized int getFillSize() {
        return count;
    }

    /**
     * @return a new array holding just the bytes written so far
     */
    public synchronized byte[] toNewByteArray() {
        return Arrays.copyOf(buf, count);
    }
}
