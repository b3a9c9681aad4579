/*
 * Checks that ChRISIncidentLogger writes one incident file per call into the folder named by the
 * incident directory system property, and that the id each call returns appears inside that file.
 * Before each test the property points at a fresh temporary folder, and after it the property is
 * cleared, so files from one test never reach another.
 */
package uk.gov.ralvavo.chris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ir.middleware.ExceptionManager.ExceptionManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChRISIncidentLoggerTest {

    @Rule
    public TemporaryFolder incidents = new TemporaryFolder();

    @Before
    public void useIncidentFolder() {
        System.setProperty(ExceptionManager.INCIDENT_DIR_PROPERTY, incidents.getRoot().getPath());
    }

    @After
    public void clearIncidentFolder() {
        System.clearProperty(ExceptionManager.INCIDENT_DIR_PROPERTY);
    }

    @Test
    public void returnedIdsStandInTheWrittenIncidentFiles() throws Exception {
        String errorId = ChRISIncidentLogger.generateIncidentFile(new IllegalStateException("disk full"));
        String error = onlyIncident();
        // The returned id is sixteen upper-case letters or digits, and the error file must hold
        // it, message number 1, the exception text and a stack frame of this test class.
        assertTrue(errorId.matches("[A-Z0-9]{16}"));
        assertTrue(error, error.contains("INCIDENT_ID :" + errorId));
        assertTrue(error, error.contains("Message number: 1\n"));
        assertTrue(error, error.contains("disk full"));
        assertTrue(error, error.contains("at " + getClass().getName()));

        String warningId = ChRISIncidentLogger.generateWarningFile(new Exception("slow disk"));
        String warning = onlyIncident();
        assertTrue(warning, warning.contains("INCIDENT_ID :" + warningId));
        // Warnings are written the same way but under a different message number than errors.
        assertTrue(warning, warning.contains("Message number: 1011\n"));
    }

    /**
     * Fails unless the folder holds exactly one file, and deletes that file after reading it, so
     * the warning call that follows is again checked against a single file.
     */
    private String onlyIncident() throws Exception {
        File[] files = incidents.getRoot().listFiles();
        assertEquals(1, files.length);
        String text = Files.readString(files[0].toPath());
        files[0].delete();
        return text;
    }
}
