package uk.gov.ralvavo.chris.utils.decompression;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/*
 * This class implements an output stream filter for uncompressing data
 * stored in the &quot;deflate&quot; sections of the gzip format (RFC 1951 and
 * RFC 1952).
 * 
 * This format contains a header, a &quot;deflate&quot; block and a trailer.
 * Header structure is defined in RFC 1952 section 3. Trailer structure is
 * defined in RFC 1952 section 2.3.1.
 */
public class GZipOutputStream extends InflaterOutputStream {

  /**
   * The GZIP magic number
   */
  public static final int GZIP_MAGIC = 0x8b1f;

  // GZIP flags
  final int FTEXT = 1; // Text
  /**
   * Bit values of the FLG header byte. Several can be set at once.
   */
  final int FHCRC = 2; // Header CRC
  final int FEXTRA = 4; // Extra field
  final int FNAME = 8; // File name
  final int FCOMMENT = 16; // File comment

  protected boolean multiMemberDetected = false;

  /**
   * Wrap an OutputStream in a GZipOutputStream.
   * 
   * @param out
   *          the OutputStream to wrap
   */
  public GZipOutputStream(OutputStream out) {
    super(out);
  }

  /**
   * Wrap an OutputStream in a GZipOutputStream.
   * 
   * @param out
   *          the OutputStream to wrap
   * @param bufSize
   *          the size of the decompression buffer
   */
  public GZipOutputStream(OutputStream out, int bufSize) {
    super(out, bufSize);
  }

  @Override
  protected boolean consumeTrailer(ByteBuffer buffy, Checksum csum, long totalOutput, long totalInput) throws IOException {
    try {
      // If the CRC differs, the size is not read and the exception is thrown at once.
      if (readUInt(buffy, null) != csum.getValue() || readUInt(buffy, null) != totalOutput) {
        throw new InvalidCompressedFormatException("Corrupt GZIP trailer");
      }
      // A short buffer returns false so the caller rewinds and retries once more bytes have
      // arrived.
      return true;
    } catch (BufferUnderflowException bue) { // Trailer has not been completely
      // written yet.
      return false;
    }
  }

  @Override
  protected boolean consumeHeader(ByteBuffer buf) throws IOException {
    // A fresh CRC is made on each call, so a retried header is checksummed from its first byte
    // again.
    Checksum csum = new CRC32();
    try {
      // Read GZIP header
      if (readUShort(buf, csum) != GZIP_MAGIC) {
        throw new InvalidCompressedFormatException("Not in GZIP format");
      }
      if (readUByte(buf, csum) != 8) {
        throw new InvalidCompressedFormatException("Unsupported compression method");
      }
      int flg = readUByte(buf, csum);
      // Skips MTIME (4 bytes), XFL and OS. These are still added to the header CRC.
      skipBytes(buf, 6, csum);

      // Skip optional header sections:
      // EXTRA header section length identifier:
      if ((flg & FEXTRA) == FEXTRA) {
        // Read and skip the EXTRA header section
        skipBytes(buf, readUShort(buf, csum), csum);
      }

      // File name (if present), null-terminated
      if ((flg & FNAME) == FNAME) {
        while (readUByte(buf, csum) != 0);
      }

      // Comment (if present), null-terminated
      if ((flg & FCOMMENT) == FCOMMENT) {
        while (readUByte(buf, csum) != 0);
      }

      // 16-bit header CRC (if present)
      if ((flg & FHCRC) == FHCRC) {
        // Taken before reading the stored value, because reading it would add its own bytes to
        // csum. The header CRC is the low 16 bits of the CRC32.
        int v = (int) csum.getValue() & 0xffff;
        if (readUShort(buf, csum) != v) {
          throw new InvalidCompressedFormatException("Corrupt GZIP header");
        }
      }
      return true;
    } catch (BufferUnderflowException bue) { // In case the header has not been
      // comletely written
      return false;
    }
  }
}
