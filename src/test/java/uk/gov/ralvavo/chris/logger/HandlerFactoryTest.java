/*
 * Checks the handlers HandlerFactory builds for a given name: every record at FINE and above is
 * written to standard error as one line holding its level and that name, and only SEVERE records
 * also produce an incident file. Standard error and the incident directory property are swapped
 * for a buffer and a temporary folder, and the finally block restores both and detaches the
 * handlers even when logging throws.
 */
package uk.gov.ralvavo.chris.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ir.middleware.ExceptionManager.ExceptionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HandlerFactoryTest {

    @Rule
    public TemporaryFolder incidents = new TemporaryFolder();

    @Test
    public void recordsReachTheServerLogAndOnlySevereOnesTheIncidentManager() throws Exception {
        Logger logger = Logger.getLogger("handler.factory.test");
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        // The handlers are created before standard error is swapped, so the expected output needs
        // them to write to the System.err that is current when a record is published.
        Handler[] handlers = HandlerFactory.getHandlers("middleware");
        PrintStream stderr = System.err;
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        System.setProperty(ExceptionManager.INCIDENT_DIR_PROPERTY, incidents.getRoot().getPath());
        System.setErr(new PrintStream(serverLog, true, "UTF-8"));
        try {
            for (Handler handler : handlers) {
                logger.addHandler(handler);
            }
            logger.fine("checking");
            logger.info("started");
            logger.warning("slow");
            // logp sets the source class and method, which the incident file must report as the
            // failing class and method.
            logger.logp(Level.SEVERE, "a.Job", "run", "failed");
        } finally {
            System.setErr(stderr);
            System.clearProperty(ExceptionManager.INCIDENT_DIR_PROPERTY);
            for (Handler handler : handlers) {
                logger.removeHandler(handler);
            }
        }

        // Levels are renamed on the way out: FINE to Debug, INFO to Info, WARNING to Warning and
        // SEVERE to Error, each followed by the name given to getHandlers.
        assertEquals("<Debug> <middleware> checking\n<Info> <middleware> started\n"
                + "<Warning> <middleware> slow\n<Error> <middleware> failed\n", serverLog.toString("UTF-8"));
        File[] files = incidents.getRoot().listFiles();
        // Exactly one file, for the SEVERE record; the three lower records write none.
        assertEquals(1, files.length);
        String incident = Files.readString(files[0].toPath());
        assertTrue(incident, incident.startsWith("Message set: 91\nMessage number: 100001\nSeverity: 1\n"
                + "Container: ChRIS\nFailing class: a.Job\nFailing method: run\n"));
        assertTrue(incident, incident.contains("Message: failed\nReported from: a.Job.run\n"));
    }
}
