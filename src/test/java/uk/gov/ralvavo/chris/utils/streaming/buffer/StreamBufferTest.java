/*
 * Checks that the in-memory and the file-backed stream buffers each give back the bytes they were
 * given. It also checks that the file buffer's temp file lies in the folder it was built with and
 * still exists after the returned stream is closed.
 */
package uk.gov.ralvavo.chris.utils.streaming.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.gov.ralvavo.chris.utils.streaming.StringUtils;

public class StreamBufferTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buffersGiveBackWhatWasWritten() throws Exception {
        InputStream fromMemory = new ByteArrayStreamBuffer().buffer(StringUtils.convertStringToInputStream("<a>\u00e9</a>"));
        assertEquals("<a>\u00e9</a>", StringUtils.convertInputStreamToString(fromMemory));

        // Uses the JUnit temporary folder, which the rule removes after the test.
        FileStreamBuffer file = new FileStreamBuffer(tmp.getRoot().getPath());
        InputStream fromFile = file.buffer(StringUtils.convertStringToInputStream("<b/>"));
        assertEquals("<b/>", StringUtils.convertInputStreamToString(fromFile));
        fromFile.close();
        // getTempFileName is resolved against the buffer's folder.
        assertTrue(new File(tmp.getRoot(), file.getTempFileName()).isFile());
    }
}
