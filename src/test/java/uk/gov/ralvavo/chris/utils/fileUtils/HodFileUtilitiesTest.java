/*
 * Drives the transfer-file lifecycle across five folders under a temporary root.
 * prepareFilesForTransfer groups the files written to created into sets and compresses them
 * according to the transfer setting (zip, gzip or none). getDBUpdateFilenames lists those sets.
 * postDatabaseUpdate then moves each set to transfer and archives its sources according to the
 * archive setting and size limit. The restart tests plant marker files (.db, .ar) that the
 * lifecycle otherwise creates, then check that restart finishes the work. The write and read
 * helpers come from ZipUtilitiesTest.
 */
package uk.gov.ralvavo.chris.utils.fileUtils;

import static org.junit.Assert.assertEquals;
import static uk.gov.ralvavo.chris.utils.fileUtils.ZipUtilitiesTest.read;
import static uk.gov.ralvavo.chris.utils.fileUtils.ZipUtilitiesTest.write;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HodFileUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Recreated before each test, since the rule gives every test a new root.
     */
    File created;
    File transfer;
    File archive;

    @Before
    public void folders() throws Exception {
        created = tmp.newFolder("created");
        transfer = tmp.newFolder("transfer");
        archive = tmp.newFolder("archive");
        // No test looks inside temp or work; they are created because the utilities are given
        // their paths.
        tmp.newFolder("temp");
        tmp.newFolder("work");
    }

    /**
     * The two compression settings are passed through as they stand, along with the archive size
     * limit. A restart-capable instance is returned so the restart tests can call restart; the
     * other tests hold it as HodFileUtilities.
     */
    HodRestartFileUtilities hod(String compression, String archiveCompression, long maxArchiveSize) {
        String root = tmp.getRoot().getPath() + File.separator;
        return new HodRestartFileUtilities("MT", root, root + "created", root + "transfer", root + "archive",
                root + "temp", root + "work", compression, archiveCompression, maxArchiveSize);
    }

    /**
     * Sorted names, so folder contents can be compared without depending on the order the file
     * system lists them in.
     */
    static TreeSet<String> list(File dir) {
        return new TreeSet<String>(Arrays.asList(dir.list()));
    }

    @Test
    public void zipSetIsPreparedThenSentAndArchivedAfterTheDatabaseUpdate() throws Exception {
        HodFileUtilities hod = hod("zip", "zip", 0);
        write(created, "a.xml", "alpha");
        write(created, "b.xml", "beta");
        // With a limit of 0, both files end up in a single set, as the size of 1 below confirms.
        hod.prepareFilesForTransfer(0);

        Map<String, List<String>> sets = hod.getDBUpdateFilenames();
        assertEquals(1, sets.size());
        String zip = sets.keySet().iterator().next();
        // A set is listed by the base names of its files, without .xml, in the order a then b.
        assertEquals(Arrays.asList("a", "b"), sets.get(zip));

        Thread.sleep(5); // set names carry a millisecond timestamp
        // The set name is the zip name with its extension removed; postDatabaseUpdate takes this
        // form.
        String set = zip.substring(0, zip.length() - ".zip".length());
        hod.postDatabaseUpdate(set);

        assertEquals(0, created.list().length);
        assertEquals(new TreeSet<String>(Arrays.asList(zip)), list(transfer));
        assertEquals(new TreeSet<Object>(Arrays.asList("a.xml", "b.xml")),
                new TreeSet<Object>(ZipUtilities.getCRCS(new File(transfer, zip)).keySet()));
        TreeSet<String> archived = list(archive);
        assertEquals(2, archived.size());
        // Two archive entries are expected. The sorted first one is read as a manifest, and it
        // lists both sources plus the set's own transfer manifest.
        assertEquals(Arrays.asList("a.xml", "b.xml", set + ".man"),
                HodFileUtilities.getManifestFileList(new File(archive, archived.first())));
    }

    @Test
    public void gzipSetsAreOnePerFileAndArchivedUncompressed() throws Exception {
        // Gzip makes one set per file, named after the file. With archive compression none, the
        // archive keeps the plain .xml files next to their manifests.
        HodFileUtilities hod = hod("gzip", "none", 0);
        write(created, "a.xml", "alpha");
        write(created, "b.xml", "beta");
        hod.prepareFilesForTransfer(0);

        Map<String, List<String>> sets = hod.getDBUpdateFilenames();
        assertEquals(new TreeSet<String>(Arrays.asList("a.gz", "b.gz")), new TreeSet<String>(sets.keySet()));
        hod.postDatabaseUpdate("a");
        hod.postDatabaseUpdate("b");

        assertEquals(0, created.list().length);
        assertEquals(new TreeSet<String>(Arrays.asList("a.gz", "b.gz")), list(transfer));
        assertEquals(new TreeSet<String>(Arrays.asList("a.man", "a.xml", "b.man", "b.xml")), list(archive));
        File out = new File(tmp.getRoot(), "a.out");
        // Extracting to a separate path proves that the transferred gzip still holds the original
        // bytes.
        ZipUtilities.extractGZipFile(new File(transfer, "a.gz"), out.getPath());
        assertEquals("alpha", read(out));
    }

    @Test
    public void uncompressedSetLeavesNoArchiveControlFileBehind() throws Exception {
        HodFileUtilities hod = hod("none", "zip", 300000);
        // Large enough that each archive batch takes longer than the millisecond in its name.
        byte[] data = new byte[200000];
        for (String name : new String[] { "a.xml", "b.xml" }) {
            // Seeding from the name makes the content repeatable but different for each file.
            // Random bytes barely compress, so each file stays near 200000 bytes and the two
            // together pass the 300000 limit.
            new Random(name.hashCode()).nextBytes(data);
            FileOutputStream out = new FileOutputStream(new File(created, name));
            out.write(data);
            out.close();
        }
        hod.prepareFilesForTransfer(0);

        assertEquals(0, created.list().length);
        assertEquals(new TreeSet<String>(Arrays.asList("a.xml", "b.xml")), list(transfer));
        // That is 4 = two archive batches × (archive + manifest); a leftover archive control file
        // would make it 5.
        assertEquals(4, archive.list().length);
    }

    @Test
    public void restartFinishesASetWhoseDatabaseUpdateWasDone() throws Exception {
        HodRestartFileUtilities hod = hod("zip", "zip", 0);
        write(created, "a.xml", "alpha");
        write(created, "b.xml", "beta");
        hod.prepareFilesForTransfer(0);
        String zip = hod.getDBUpdateFilenames().keySet().iterator().next();
        String set = zip.substring(0, zip.length() - ".zip".length());
        // The crash came just after postDatabaseUpdate marked the set as written to the database.
        new File(created, set + ".db").createNewFile();

        // As in the first test, the pause keeps any new set name from reusing the first set's
        // millisecond.
        Thread.sleep(5);
        hod.restart();

        assertEquals(0, created.list().length);
        assertEquals(new TreeSet<String>(Arrays.asList(zip)), list(transfer));
        TreeSet<String> archived = list(archive);
        assertEquals(2, archived.size());
        assertEquals(Arrays.asList("a.xml", "b.xml", set + ".man"),
                HodFileUtilities.getManifestFileList(new File(archive, archived.first())));
    }

    @Test
    public void restartFinishesAnArchiveCompressionHoldingOneTransferManifest() throws Exception {
        HodRestartFileUtilities hod = hod("zip", "zip", 0);
        File a = write(created, "a.xml", "alpha");
        File b = write(created, "b.xml", "beta");
        // T.man is a transfer manifest bundled into archive set A along with the two files. After
        // restart it is expected in transfer, with A.zip and A.man in archive.
        File t = write(created, "T.man", "a.xml\nb.xml\n");
        // Archive set A, still in the created folder with its archive control file.
        HodFileUtilities.compressFilesZip(new File(created, "A.zip").getPath(), new File[] { a, b, t });
        new File(created, "A.ar").createNewFile();

        hod.restart();

        assertEquals(0, created.list().length);
        assertEquals(new TreeSet<String>(Arrays.asList("A.man", "A.zip")), list(archive));
        assertEquals(new TreeSet<String>(Arrays.asList("T.man")), list(transfer));
    }

    @Test
    public void sizeLimitedZippingMakesOneSetPerBatchEvenForAnOldestFileOverTheLimit() throws Exception {
        HodFileUtilities hod = hod("zip", "zip", 0);
        // The old timestamp makes a.xml the oldest file, and its 23 bytes are over the 10-byte
        // limit on their own.
        write(created, "a.xml", "over the ten byte limit").setLastModified(1000000000000L);
        for (int i = 0; i < 8; i++) {
            write(created, "f" + i + ".xml", "1234567"); // two of these pass the limit
        }
        hod.prepareFilesForTransfer(10);

        // Worked count: a.xml forms a set alone (1). Each 7-byte file also forms a set alone,
        // since any two together make 14, which is over 10 (8 more). That gives 9.
        assertEquals(9, hod.getDBUpdateFilenames().size());
    }

    @Test
    public void sizeLimitedArchivingKeepsAFileOverTheLimit() throws Exception {
        // alpha is 5 bytes and the other file is 23, so the 10-byte archive limit cannot hold
        // both, and the second file is over the limit by itself.
        HodFileUtilities hod = hod("zip", "zip", 10);
        write(created, "a.xml", "alpha");
        write(created, "b.xml", "over the ten byte limit");
        hod.prepareFilesForTransfer(0);
        String zip = hod.getDBUpdateFilenames().keySet().iterator().next();
        String set = zip.substring(0, zip.length() - ".zip".length());
        hod.postDatabaseUpdate(set);

        assertEquals(0, created.list().length);
        TreeSet<String> archived = new TreeSet<String>();
        for (File f : archive.listFiles()) {
            if (f.getName().endsWith(".man")) {
                archived.addAll(HodFileUtilities.getManifestFileList(f));
            }
        }
        // The manifests are combined because the files may be split across several archives;
        // together they must still name every file, so none is dropped.
        assertEquals(new TreeSet<String>(Arrays.asList("a.xml", "b.xml", set + ".man")), archived);
    }

    @Test
    public void uncompressedSetArchivesAFileOverTheArchiveLimit() throws Exception {
        HodFileUtilities hod = hod("none", "zip", 10);
        write(created, "a.xml", "over the ten byte limit");
        hod.prepareFilesForTransfer(0);

        // With no transfer compression the file moves across unchanged, and the archive still gets
        // two files even though the source is over the limit.
        assertEquals(new TreeSet<String>(Arrays.asList("a.xml")), list(transfer));
        assertEquals(2, archive.list().length);
    }
}
