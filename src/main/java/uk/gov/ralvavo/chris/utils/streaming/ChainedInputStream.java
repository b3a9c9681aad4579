/*
 * Presents the added input streams as one stream, read in the order they were added; close() tries
 * every stream before reporting any failure.
 */
package uk.gov.ralvavo.chris.utils.streaming;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChainedInputStream extends InputStream {

  private List<InputStream> inputStreams = new ArrayList<InputStream>();
  /**
   * Position of the stream being read. read() needs at least one added stream, else get(index)
   * throws IndexOutOfBoundsException.
   */
  private int index = 0;
  
  public void add(InputStream inputStream) {
    inputStreams.add(inputStream);
  }
  
  @Override
  public int read() throws IOException {
    int b = inputStreams.get(index).read();
    // The recursion steps past empty streams, and only the last stream's -1 reaches the caller.
    if (b == -1 && index < inputStreams.size() - 1) {
      index++;
      b = this.read();
    }
    return b;
  }
  
  @Override
  public void close() throws IOException {
    boolean exception = false;
    for (InputStream inputStream: inputStreams) {
      try {
        inputStream.close();
      } catch (IOException ex) {
        exception = true;
      }
    }
    if (exception) {
      throw new IOException("An I/O exception was raised during the closure of at least one of the input streams");
    }
  }
  
}
