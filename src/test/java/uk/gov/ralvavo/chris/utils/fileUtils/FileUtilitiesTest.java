/*
 * Exercises the file helpers in a JUnit temporary folder. The first test builds one file with
 * several writers in turn (FileUtil lines, appends from a stream and from a reader, then a header
 * and a footer) and checks the result through a line count, a copy, a listing and a recursive
 * delete. The second test checks UTF-8 on both the write and read side, and that an existing file
 * or a missing file is refused.
 */
package uk.gov.ralvavo.chris.utils.fileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.gov.ralvavo.chris.utils.streaming.StringUtils;
import weblogic.security.internal.FileUtilsException;

public class FileUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAppendsCopiesListsAndDeletesFiles() throws Exception {
        // createDirectory builds both nested levels, a and b, in one call.
        File dir = FileUtilities.createDirectory(tmp.getRoot() + "/a/b");
        File x = new File(dir, "x.txt");
        FileUtil out = new FileUtil(x.getPath(), "UTF-8");
        out.writeLine("one");
        // The expected text below shows "one" then "two\n" becoming "one\ntwo\n", with no blank
        // line in between.
        out.writeLine("two\n");
        out.closeFile();
        FileUtilities.randomFileWriter(x, new ByteArrayInputStream("three\n".getBytes("UTF-8")));
        // A 3000-character line checks that appending from a reader keeps a long line whole.
        String longLine = new String(new char[3000]).replace('\0', 'r');
        FileUtilities.randomFileWriter(x, new StringReader(longLine + "\n"));
        FileUtilities.writeHeader(x, "ONE");
        FileUtilities.writeFooter(x, "five");
        // Five lines result: ONE, two, three, the long line and five. The expected text shows that
        // the header replaces "one" rather than adding a line, and that the footer ends without a
        // newline.
        assertEquals(5, FileUtilities.countLines(x));

        File copy = new File(tmp.getRoot(), "copy.txt");
        FileUtilities.copyFile(x, copy);
        assertEquals("ONE\ntwo\nthree\n" + longLine + "\nfive",
                StringUtils.convertReaderToString(FileUtilities.getBufferedReader(copy)));
        // The root now holds copy.txt and the folder tree a/b/x.txt; the helper's listing is
        // expected to report 2.
        assertEquals(2, FileUtilities.listFiles(tmp.getRoot()).size());

        FileUtilities.deleteTree(new File(tmp.getRoot(), "a"), true);
        assertFalse(new File(tmp.getRoot(), "a").exists());
    }

    @Test
    public void writerAndReaderUseUtf8AndMissingFilesAreRefused() throws Exception {
        File f = new File(tmp.getRoot(), "u.txt");
        Writer w = FileUtilities.getBufferedWriter(f);
        w.write("caf\u00e9");
        w.close();
        // "café" is 5 bytes in UTF-8 because é takes two bytes, which proves the writer did not
        // use a one-byte charset.
        assertEquals(5, f.length());
        assertEquals("caf\u00e9", StringUtils.convertReaderToString(FileUtilities.getBufferedReader(f)));
        FileUtilities.randomFileWriter(f, new StringReader(" cr\u00e8me"));
        FileUtilities.writeFooter(f, " \u00e0");
        assertEquals("caf\u00e9 cr\u00e8me \u00e0", StringUtils.convertReaderToString(FileUtilities.getBufferedReader(f)));
        // FileUtil refuses a path that already exists.
        try {
            new FileUtil(f.getPath(), "UTF-8");
            fail("an existing file must not be overwritten");
        } catch (FileHandlerException expected) {
        }
        File missing = new File(tmp.getRoot(), "missing.txt");
        try {
            // A missing file gives different exception types here: FileUtilsException for reading,
            // FileHandlerException for appending below.
            FileUtilities.getBufferedReader(missing);
            fail();
        } catch (FileUtilsException expected) {
        }
        try {
            FileUtilities.randomFileWriter(missing, new ByteArrayInputStream(new byte[1]));
            fail();
        } catch (FileHandlerException expected) {
        }
    }
}
