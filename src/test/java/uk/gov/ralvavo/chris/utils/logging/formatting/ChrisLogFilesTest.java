/*
 * Checks that, once a logging configuration is loaded from a classpath resource, an ordinary info
 * line and an access entry go to two separate files under target/chris-logs, each named after the
 * processing server. The test deletes both files first and then loads the configuration. It logs
 * one line of each kind between ChrisLogFactory.init and close, then reads each file back and
 * expects exactly one line. After each test the default LogManager configuration is reloaded so
 * that later tests don't inherit these file handlers.
 */
package uk.gov.ralvavo.chris.utils.logging.formatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.LogManager;

import org.junit.After;
import org.junit.Test;

import uk.gov.ralvavo.chris.ChRISLogger;
import uk.gov.ralvavo.chris.utils.logging.AccessLogMessageDetails;
import uk.gov.ralvavo.chris.utils.logging.ChrisLogFactory;

public class ChrisLogFilesTest {

    @After
    public void restoreLogging() throws Exception {
        // With no argument, readConfiguration reloads the JVM's default logging configuration and
        // replaces the handlers this test installed.
        LogManager.getLogManager().readConfiguration();
    }

    @Test
    public void normalAndAccessLinesGoToTheirOwnFiles() throws Exception {
        File dir = new File("target/chris-logs");
        dir.mkdirs();
        String server = ChrisNormalLogFileHandler.getMessageProcessingServerName();
        File normal = new File(dir, server + "-normal.log");
        File access = new File(dir, server + "-access.log");
        // Both files are removed first so that lines from an earlier run can't break the
        // exactly-one-line checks; delete simply returns false when a file is absent.
        normal.delete();
        access.delete();
        try (InputStream config = getClass().getResourceAsStream("/chris-logfiles-logging.properties")) {
            LogManager.getLogManager().readConfiguration(config);
        }

        ChrisLogFactory.init("Inbound", "LOB", "Msg");
        try {
            ChRISLogger.info("received");
            ChrisLogFactory.logAccess("LOB", "Msg", new AccessLogMessageDetails("HTTP", "sender", "/endpoint"));
        } finally {
            // Close runs in finally, so the factory is closed even if logging throws; the files
            // are read only after this.
            ChrisLogFactory.close();
        }

        List<String> normalLines = Files.readAllLines(normal.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, normalLines.size());
        // The timestamp at the start of the line varies, so only the ending is compared: level,
        // the calling class and method, the UNKNOWN_CONV_ID marker and the message.
        assertTrue(normalLines.get(0), normalLines.get(0).endsWith(
                " INFO ChrisLogFilesTest.normalAndAccessLinesGoToTheirOwnFiles() [UNKNOWN_CONV_ID] received"));
        List<String> accessLines = Files.readAllLines(access.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, accessLines.size());
        // The pattern expects a millisecond timestamp, then the lower-cased dotted name built from
        // "HTTP", "LOB", "Inbound" and "Msg", then sender|endpoint|some non-space token, status
        // 200 and a number with three decimals.
        assertTrue(accessLines.get(0), accessLines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} "
                + "http\\.lob\\.inbound\\.msg \\[UNKNOWN_CONV_ID\\] sender\\|/endpoint\\|\\S+ 200 \\d+\\.\\d{3}"));
    }
}
