/*
 * Closes input and output streams, ignoring null streams. The caller chooses whether a close
 * failure is logged as a warning or rethrown as the unchecked CloseResourcesException.
 */
package uk.gov.ralvavo.chris.utils.resoucehandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.gov.ralvavo.chris.ChRISBaseLogger;

public class CloseResourcesUtils {

  /**
   * Never throws for an IOException; the failure is only logged.
   */
  public static void close(OutputStream out) {
    close(out, false);
  }

  public static void close(InputStream in) {
    close(in, false);
  }

  /**
   * With throwException true, an IOException from flush or close becomes CloseResourcesException;
   * otherwise it is only logged. If both flush and close fail, the close failure is the one
   * caught.
   */
  public static void close(OutputStream out, boolean throwException) {
    try {
      if (out != null) {
        // Flushing first writes any buffered bytes before the stream is closed. The stream is
        // closed even when the flush fails.
        try {
          out.flush();
        } finally {
          out.close();
        }
      }
    } catch (IOException e) {
      if (throwException)
        throw new CloseResourcesException("Exception occurred while closing an output stream", e);
      else
        ChRISBaseLogger.warning("Exception occurred while closing an output stream: " + e);
    }
  }

  /**
   * Same choice between rethrowing and logging as the output-stream version, but with no flush.
   */
  public static void close(InputStream in, boolean throwException) {
    try {
      if (in != null)
        in.close();
    } catch (IOException e) {
      if (throwException) {
        throw new CloseResourcesException("Exception occurred while closing an input stream", e);
      } else {
        ChRISBaseLogger.warning("Exception occurred while closing an input stream: " + e);

      }
    }
  }

  /**
   * Unchecked, so callers need no throws clause for it.
   */
  public static class CloseResourcesException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CloseResourcesException(String message, Throwable cause) {
      super(message, cause);
    }
  }

}
