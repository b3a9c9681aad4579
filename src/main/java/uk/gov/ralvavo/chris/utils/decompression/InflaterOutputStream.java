package uk.gov.ralvavo.chris.utils.decompression;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;
import java.util.zip.DataFormatException;

/**
 * Decompresses bytes written to it. Input is kept in cumulativeBuffer until a whole header, body
 * chunk or trailer can be read.
 */
public abstract class InflaterOutputStream extends FilterOutputStream {

  protected ByteBuffer cumulativeBuffer = null;
  protected boolean finishedHeader = false;
  protected boolean finishedBody = false;
  protected boolean finishedTrailer = false;
  protected java.util.zip.Inflater inflater = null;
  protected Checksum bodyChecksum = null;
  protected int decompressionBufferSize = 0;

  /**
   * Wrap an OutputStream in an InflaterOutputStream.
   * 
   * @param out
   *          the OutputStream to wrap
   */
  public InflaterOutputStream(OutputStream out) {
    this(out, 4096);
  }

  /**
   * Wrap an OutputStream in an InflaterOutputStream.
   * 
   * @param out
   *          the OutputStream to wrap
   * @param bufSize
   *          the size of the decompression buffer
   */
  public InflaterOutputStream(OutputStream out, int bufSize) {
    // Output is checksummed as it is written, so the trailer can be checked against the
    // decompressed data.
    super(new CheckedOutputStream(out, new CRC32()));
    bodyChecksum = ((CheckedOutputStream) this.out).getChecksum();
    // nowrap mode: raw deflate, since subclasses parse the header and trailer themselves.
    inflater = new java.util.zip.Inflater(true);
    decompressionBufferSize = bufSize;
  }

  @Override
  public void write(int b) throws IOException {
    write(new byte[] { (byte) b}, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (b == null) {
      throw new NullPointerException("The input buffer was null");
    } else if ((off | len | (b.length - (len + off)) | (off + len)) < 0) {
      throw new IndexOutOfBoundsException();
    }

    // Copied because append may wrap the array without copying, and the caller may reuse b.
    byte[] bytesCopy = new byte[len];
    System.arraycopy(b, off, bytesCopy, 0, len);

    if (cumulativeBuffer != null) {
      // Reopen the unused space after the data already held, ready for appending
      cumulativeBuffer.position(cumulativeBuffer.limit());
      cumulativeBuffer.limit(cumulativeBuffer.capacity());
    }
    cumulativeBuffer = append(cumulativeBuffer, bytesCopy, 0, len);
    // Switches to read mode: position 0, limit at end of data.
    cumulativeBuffer.flip();
    doWrite();
  }

  /**
   * Recurses into the next stage while bytes remain. After a trailer the stage flags are reset, so
   * another compressed member can follow.
   */
  protected void doWrite() throws IOException {
    if (cumulativeBuffer.hasRemaining()) {
      // Not yet at end of input data
    } else {
      return;
    }
    if (!finishedHeader) {
      finishedHeader = header();
      if (finishedHeader) {
        doWrite();
      }
    } else if (!finishedBody) {
      finishedBody = body();
      if (finishedBody) {
        doWrite();
      }
    } else if (!finishedTrailer) {
      finishedTrailer = trailer();
      if (finishedTrailer) {
        endOfCompressedMember();
        doWrite();
      }
    } else {
      throw new IOException(
          "InflaterOutputStream has entered an invalid state, whereby neither the header, body or trailer of the compressed data is being processed.");
    }
  }

  abstract protected boolean consumeHeader(ByteBuffer buf) throws IOException;

  protected boolean header() throws IOException {

    // Marked so a partly written header can be rewound and reread in full later.
    cumulativeBuffer.mark();
    if (consumeHeader(cumulativeBuffer)) {
      // Drops the header bytes, keeping the rest at index 0.
      cumulativeBuffer.compact();
      cumulativeBuffer.flip();
    } else { // Couldn't get the whole header yet
      cumulativeBuffer.reset();
      return false;
    }

    return true;
  }

  protected boolean body() throws IOException {
    // Uses the backing array from index 0. This relies on the buffer always starting at position 0
    // here.
    byte[] compressedBytes = cumulativeBuffer.array();
    byte[] decompressedBytes = new byte[decompressionBufferSize];
    inflater.setInput(compressedBytes, 0, cumulativeBuffer.remaining());
    int decompressedByteCount = 0;

    try {
      int loopCount = 0;
      do {
        decompressedByteCount = inflater.inflate(decompressedBytes);
        if (decompressedByteCount > 0) {
          out.write(decompressedBytes, 0, decompressedByteCount);
        }
      } while (!inflater.needsInput() && !inflater.finished() && ++loopCount < 1000000);

      if (loopCount >= 1000000) {
        throw new IOException(
            "Probable infinite loop detected while inflating data. (One million iterations hit)");
      }

    } catch (DataFormatException dfe) {
      throw new IOException("The data being decompressed was invalid.");
    }

    /*
     * Set cumulativeBuffer.position to correspond to number of unread bytes
     * given to inflater Compact cumulativeBuffer
     */
    int startingByteCount = cumulativeBuffer.remaining();
    int remainingByteCount = inflater.getRemaining();
    int remainingBytesIndex = startingByteCount - remainingByteCount;

    cumulativeBuffer.position(remainingBytesIndex);
    cumulativeBuffer.compact();
    cumulativeBuffer.flip();

    if (inflater.finished()) {
      // Ready to do trailer
      return true;
    } else {
      return false;
    }

  }

  abstract protected boolean consumeTrailer(ByteBuffer buf, Checksum csum, long totalOut, long totalIn) throws IOException;

  protected boolean trailer() throws IOException {
    // Marked so a partial trailer can be rewound, as in header().
    cumulativeBuffer.mark();
    // Passes the inflater byte counts and the checksum of everything written so far.
    if (consumeTrailer(cumulativeBuffer, bodyChecksum, inflater.getBytesWritten(), inflater.getBytesRead())) {
      cumulativeBuffer.compact();
      cumulativeBuffer.flip();
    } else { // Couldn't get the whole trailer yet
      cumulativeBuffer.reset();
      return false;
    }
    return true;
  }

  /**
   * Readies the stream to start a following member from its header.
   */
  protected void endOfCompressedMember() {
    inflater.reset();
    bodyChecksum.reset();
    finishedTrailer = false;
    finishedBody = false;
    finishedHeader = false;
  }

  protected static long readUInt(ByteBuffer buf, Checksum csum) {
    long s = readUShort(buf, csum);
    // Little-endian: the first 16 bits are the low half.
    return ((long) readUShort(buf, csum) << 16) | s;
  }

  protected static int readUShort(ByteBuffer buf, Checksum csum) {
    int b = readUByte(buf, csum);
    return (readUByte(buf, csum) << 8) | b;
  }

  protected static int readUByte(ByteBuffer buf, Checksum csum) {
    // Masking gives 0 to 255. get() throws BufferUnderflowException when data runs out, which
    // signals a partial section.
    int i = (buf.get() & 0xff);
    if (csum != null) {
      csum.update(i);
    }
    return i;
  }

  protected static void skipBytes(ByteBuffer buf, int n, Checksum csum) {
    for (int i = 0; i < n; i++) {
      readUByte(buf, csum);
    }
  }

  /*
   * Appends the supplied byte array to an existing ByteBuffer. This method may
   * return a new ByteBuffer if the one supplied does not have sufficient
   * capacity.
   */
  public static ByteBuffer append(ByteBuffer buf, byte[] b, int off, int len) {
    ByteBuffer buffer = null;

    if (buf == null) {
      // compact moves the wrapped bytes to the start of the buffer
      buffer = ByteBuffer.wrap(b, off, len).compact();
    } else {
      ByteBuffer buf2 = null;
      if (len > buf.remaining()) {
        /*
         * Get ready to do a "get" operation by preventing more writing to
         * the buffer and repositioning the limit and position
         */
        buf.flip();
        // Sized exactly for the old data plus the new bytes.
        buf2 = ByteBuffer.allocate(buf.remaining() + len);
        buf2.put(buf);
        buf2.put(b, off, len);
        buffer = buf2;
      } else {
        buf.put(b, off, len);
        buffer = buf;
      }
    }
    return buffer;

  }
}
