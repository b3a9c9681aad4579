/*
 * Points transfermanager.root at a temporary folder, transfers a file through UTMPostie, and
 * checks that it lands at receiving system/receiving target/target file under that root with the
 * source removed. A second transfer of the now-missing source must fail with a PostieException
 * that carries the underlying cause.
 */
package uk.gov.ralvavo.chris.utils.posties.utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.gov.ralvavo.chris.utils.posties.PostieException;

public class UTMPostieTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void movesTheFileToTheReceivingTarget() throws Exception {
        File root = folder.newFolder("utm");
        // The delivered path below, HOD/inbound/delivered.dat, is resolved against this root.
        System.setProperty("transfermanager.root", root.getPath());
        File source = folder.newFile("outbound.dat");
        Files.writeString(source.toPath(), "payload");
        UTMPostie postie = new UTMPostie();
        postie.setSendingApplication("ChRIS");
        postie.setReceivingSystem("HOD");
        postie.setReceivingTarget("inbound");
        postie.setTargetFile("delivered.dat");
        // With retain set to "N", the source file is removed after the transfer, as the
        // assertFalse below checks.
        postie.setRetainFile("N");

        postie.transferFile(source);
        assertEquals("payload", Files.readString(new File(root, "HOD/inbound/delivered.dat").toPath()));
        assertFalse(source.exists());

        try {
            postie.transferFile(source);
            fail();
        } catch (PostieException expected) {
            // A non-null cause shows that the underlying failure is wrapped in the
            // PostieException.
            assertNotNull(expected.getCause());
        }
    }
}
