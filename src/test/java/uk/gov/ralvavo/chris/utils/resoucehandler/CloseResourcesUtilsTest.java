/*
 * Uses an output stream and an input stream whose close always throws IOException to check
 * CloseResourcesUtils. The one-argument close returns normally despite the failure. The
 * two-argument form with true throws CloseResourcesException. A null stream with true is accepted
 * without an exception.
 */
package uk.gov.ralvavo.chris.utils.resoucehandler;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

import uk.gov.ralvavo.chris.utils.resoucehandler.CloseResourcesUtils.CloseResourcesException;

public class CloseResourcesUtilsTest {

    @Test
    public void closeFailuresAreLoggedUnlessAskedToThrow() {
        OutputStream out = new OutputStream() {
            public void write(int b) {
            }

            public void close() throws IOException {
                throw new IOException("closed");
            }
        };
        InputStream in = new InputStream() {
            public int read() {
                return -1;
            }

            public void close() throws IOException {
                throw new IOException("closed");
            }
        };
        // Both one-argument calls must return normally even though close throws.
        CloseResourcesUtils.close(out);
        CloseResourcesUtils.close(in);
        // The cast chooses the OutputStream overload, since a bare null would match both.
        CloseResourcesUtils.close((OutputStream) null, true);
        try {
            CloseResourcesUtils.close(out, true);
            // Reached only if the close failure was not rethrown as CloseResourcesException.
            fail();
        } catch (CloseResourcesException expected) {
        }
        try {
            CloseResourcesUtils.close(in, true);
            fail();
        } catch (CloseResourcesException expected) {
        }
    }
}
