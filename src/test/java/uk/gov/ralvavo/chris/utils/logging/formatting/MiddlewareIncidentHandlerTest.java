/*
 * Publishes INFO, WARNING and SEVERE records to MiddlewareIncidentHandler, with the incident
 * directory pointed at a temporary folder through a system property. It then checks that only the
 * WARNING and SEVERE records produced incident files. Each file starts with message set 61 and a
 * message number and severity that depend on the level. The record's message, source class and
 * source method appear as the Binding, Documentation and Resolution fields, with "unknown" where
 * no source was set, followed by the thrown exception.
 */
package uk.gov.ralvavo.chris.utils.logging.formatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ir.middleware.ExceptionManager.ExceptionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MiddlewareIncidentHandlerTest {

    @Rule
    public TemporaryFolder incidents = new TemporaryFolder();

    @Test
    public void warningsAndSevereRecordsBecomeIncidents() throws Exception {
        MiddlewareIncidentHandler handler = new MiddlewareIncidentHandler();
        LogRecord severe = new LogRecord(Level.SEVERE, "lost connection");
        severe.setSourceClassName("a.Job");
        severe.setSourceMethodName("run");
        severe.setThrown(new IllegalStateException("refused"));
        // The property is set only around the three publishes and cleared in finally, so no other
        // test writes incidents into this folder.
        System.setProperty(ExceptionManager.INCIDENT_DIR_PROPERTY, incidents.getRoot().getPath());
        try {
            handler.publish(new LogRecord(Level.INFO, "started"));
            handler.publish(new LogRecord(Level.WARNING, "slow"));
            handler.publish(severe);
        } finally {
            System.clearProperty(ExceptionManager.INCIDENT_DIR_PROPERTY);
        }

        File[] files = incidents.getRoot().listFiles();
        // listFiles gives no fixed order, so the files are sorted by path; the assertions rely on
        // that order putting the SEVERE incident first.
        Arrays.sort(files);
        assertEquals(2, files.length);
        String error = Files.readString(files[0].toPath());
        // SEVERE maps to message number 1 with severity 1, while the WARNING below maps to message
        // number 1001 with severity 2.
        assertTrue(error, error.startsWith("Message set: 61\nMessage number: 1\nSeverity: 1\n"));
        assertTrue(error, error.contains("Binding: lost connection\nDocumentation: a.Job\nResolution: run\n"
                + "java.lang.IllegalStateException: refused"));
        String warning = Files.readString(files[1].toPath());
        assertTrue(warning, warning.startsWith("Message set: 61\nMessage number: 1001\nSeverity: 2\n"));
        assertTrue(warning, warning.contains("Binding: slow\nDocumentation: unknown\nResolution: unknown\n"));
    }
}
