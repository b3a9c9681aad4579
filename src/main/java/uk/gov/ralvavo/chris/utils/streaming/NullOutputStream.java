/*
 * Discards every byte written, and flush and close do nothing, so it fits wherever an OutputStream
 * is required but output is unwanted.
 */
package uk.gov.ralvavo.chris.utils.streaming;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {
  
  @Override
  public void write(int b) throws IOException {
  }
  
  @Override
  public void write(byte[] bytes) {
  }
  
  @Override
  public void write(byte[] bytes, int off, int len) {
  }
  
  @Override
  public void flush() {
  }
  
  @Override
  public void close() {
  }
}
