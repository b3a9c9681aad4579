/*
 * Checks the zip and gzip helpers on files in a temporary folder. The tests cover building a zip,
 * reading and checking its entry CRCs, adding and removing entries, extracting single entries and
 * whole folder trees, a gzip round trip, and that failed changes leave the zip and the caller's
 * files as they were. The static write and read helpers, both UTF-8, are also used by
 * HodFileUtilitiesTest.
 */
package uk.gov.ralvavo.chris.utils.fileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.gov.ralvavo.chris.utils.streaming.StringUtils;

public class ZipUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsListsChecksAddsRemovesAndExtractsAZip() throws Exception {
        File src = tmp.newFolder("src");
        File zip = new File(tmp.getRoot(), "set.zip");
        ZipUtilities.createZipFile(zip, new File[] { write(src, "a.txt", "alpha"), write(src, "b.txt", "beta") });

        // getCRCS maps each entry name to its CRC, so the key set is the list of entry names.
        Map crcs = ZipUtilities.getCRCS(zip);
        assertEquals(new TreeSet<Object>(Arrays.asList("a.txt", "b.txt")), new TreeSet<Object>(crcs.keySet()));
        assertTrue(ZipUtilities.checkCRCS(zip, crcs));
        Map wrong = new HashMap(crcs);
        // Replacing a's CRC with 0 must make checkCRCS report a mismatch.
        wrong.put("a.txt", Long.valueOf(0));
        assertFalse(ZipUtilities.checkCRCS(zip, wrong));

        ZipUtilities.addFilesToZip(zip, new File[] { write(src, "c.txt", "gamma") });
        // The entry was added as a.txt, so removing "A.TXT" shows that name matching ignores case.
        ZipUtilities.removeFile(zip, "A.TXT");
        assertEquals(new TreeSet<String>(Arrays.asList("b.txt", "c.txt")), names(zip));

        File extracted = ZipUtilities.extractFile(zip, "c.txt");
        // extractFile writes the entry next to the zip, in the zip's own folder, and returns that
        // file.
        assertEquals(new File(tmp.getRoot(), "c.txt").getCanonicalFile(), extracted.getCanonicalFile());
        assertEquals("gamma", read(extracted));
        // The helpers work in a ZIPUTILSTEMP folder relative to the current directory, and it must
        // be gone once they finish.
        assertFalse(new File("ZIPUTILSTEMP").exists());
    }

    @Test
    public void gzipRoundTrip() throws Exception {
        File original = write(tmp.getRoot(), "data.xml", "<a>\u00e9</a>");
        File gz = ZipUtilities.createGZipFile(original);
        // createGZipFile adds .gz to the name and leaves the original in place, so it has to be
        // deleted before the round trip.
        assertEquals("data.xml.gz", gz.getName());
        assertTrue(original.delete());
        ZipUtilities.extractGZipFile(gz.getPath());
        assertEquals("<a>\u00e9</a>", read(original));

        File noSuffix = new File(tmp.getRoot(), "data.bin");
        assertTrue(gz.renameTo(noSuffix));
        long size = noSuffix.length();
        try {
            // Without the .gz suffix the output name would be the same as the input, so the call
            // must throw; the unchanged length shows the file was not touched.
            ZipUtilities.extractGZipFile(noSuffix.getPath());
            fail("the output would overwrite the gzip file");
        } catch (ZipUtilities.ZipUtilitiesException expected) {
        }
        assertEquals(size, noSuffix.length());
    }

    @Test
    public void extractsEntriesInFolders() throws Exception {
        File zip = new File(tmp.getRoot(), "tree.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // There is no entry for d/e/, so extraction must create the missing parent folders itself.
        out.putNextEntry(new ZipEntry("d/"));
        out.putNextEntry(new ZipEntry("d/e/f.txt"));
        out.write("phi".getBytes("UTF-8"));
        out.close();
        File dir = tmp.newFolder("out");
        ZipUtilities.extractZipFile(dir, zip);
        assertEquals("phi", read(new File(dir, "d/e/f.txt")));
        assertEquals("phi", read(ZipUtilities.extractFile(zip, "d/e/f.txt")));
    }

    @Test
    public void failedChangesLeaveNoTempDirAndPutTheCallersFilesBack() throws Exception {
        File src = tmp.newFolder("src");
        File zip = new File(tmp.getRoot(), "set.zip");
        ZipUtilities.createZipFile(zip, new File[] { write(src, "a.txt", "alpha"), write(src, "b.txt", "beta") });
        try {
            // Removing an entry that does not exist is an error, not a silent no-op.
            ZipUtilities.removeFile(zip, "none.txt");
            fail();
        } catch (ZipUtilities.ZipUtilitiesException expected) {
        }
        ZipUtilities.removeFile(zip, "a.txt");

        File c = write(src, "c.txt", "gamma");
        try {
            // One file in the list is missing, so the add must fail with the underlying cause
            // attached, put c.txt back with its content, and leave the zip holding only b.txt.
            ZipUtilities.addFilesToZip(zip, new File[] { c, new File(src, "missing.txt") });
            fail();
        } catch (ZipUtilities.ZipUtilitiesException expected) {
            assertNotNull(expected.getCause());
        }
        assertEquals("gamma", read(c));
        assertEquals(new TreeSet<String>(Arrays.asList("b.txt")), names(zip));
        assertFalse(new File("ZIPUTILSTEMP").exists());
    }

    private static TreeSet<String> names(File zip) throws Exception {
        TreeSet<String> names = new TreeSet<String>();
        // listZipContents is cast to an Enumeration of ZipEntry objects here.
        for (Object e : Collections.list((Enumeration<?>) ZipUtilities.listZipContents(zip))) {
            names.add(((ZipEntry) e).getName());
        }
        return names;
    }

    /**
     * Returns the file so calls can be nested inside array literals.
     */
    static File write(File dir, String name, String content) throws IOException {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * Closes the stream in finally, so a failed read does not leave the file open.
     */
    static String read(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        try {
            return StringUtils.convertInputStreamToString(in);
        } finally {
            in.close();
        }
    }
}
