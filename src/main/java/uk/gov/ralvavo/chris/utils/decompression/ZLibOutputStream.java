package uk.gov.ralvavo.chris.utils.decompression;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;

/*
 * This class implements an output stream filter for uncompressing ZLIB-wrapped
 * data.
 * 
 * This format is basically the one specified in RFC 1950.
 */
public class ZLibOutputStream extends OutputStream {

  /**
   * Default mode expects the zlib header and checksum, as RFC 1950 defines.
   */
  java.util.zip.Inflater inflater = new java.util.zip.Inflater();

  OutputStream out = null;


  /**
   * Wrap an OutputStream in a ZLibOutputStream.
   * 
   * @param os
   *          the OutputStream to wrap
   */
  public ZLibOutputStream(OutputStream os) {
    out = os;
  }

  /**
   * Wrap an OutputStream in a ZLibOutputStream.
   * 
   * @param out
   *          the OutputStream to wrap
   * @param bufSize
   *          ignored
   */
  public ZLibOutputStream(OutputStream out, int bufSize) {
    this(out);
  }

  @Override
  public void write(int b) throws IOException {
    byte[] bArray = new byte[1];
    bArray[0] = (byte) b;
    write(bArray);
  }

  @Override
  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    inflater.setInput(b, off, len);
    // Output is drained in 32-byte chunks until inflate yields nothing more from this input.
    byte[] data = new byte[32];
    int read = 0;

    try {
      do {
        read = inflater.inflate(data);
        out.write(data, 0, read);
      } while (read > 0);
    } catch (DataFormatException e) {
      throw new IOException("Invalid data format " + e.getMessage());
    }
  }

  @Override
  public void flush() throws IOException {
    // Empty the inflater &write to the underlying stream.
    int left = inflater.getRemaining();
    // left is the count of unused compressed input, used as the array size.
    byte[] dataLeft = new byte[left];
    int inflated;
    try {
      inflated = inflater.inflate(dataLeft);
    } catch (DataFormatException de) {
      throw new IOException("Invalid data format " + de.getMessage());
    }
    out.write(dataLeft, 0, inflated);
    out.flush();
  }

  @Override
  public void close() throws IOException {
    out.close();
  }


}
