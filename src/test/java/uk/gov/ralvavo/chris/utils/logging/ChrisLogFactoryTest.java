package uk.gov.ralvavo.chris.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class ChrisLogFactoryTest {

    @Test
    public void initBindsTheThreadLoggerAndLogAccessWritesTheAccessLine() {
        Logger chris = Logger.getLogger("chris");
        RecordingHandler handler = new RecordingHandler();
        chris.addHandler(handler);
        chris.setLevel(Level.ALL);
        try {
            ChrisLogFactory.init("Inbound", "LOB", "Msg");
            ChrisLogFactory.getLog().info("started");
            ChrisLogFactory.logAccess("LOB", "Msg", new AccessLogMessageDetails("HTTP", "sender", "/endpoint"));
            ChrisLogFactory.close();
            ChrisLogFactory.getLog().info("done");
        } finally {
            chris.removeHandler(handler);
            chris.setLevel(null);
        }

        assertEquals("chris.inbound.lob.msg", handler.records.get(0).getLoggerName());
        assertEquals("chris.access.http.lob.inbound.msg", handler.records.get(1).getLoggerName());
        assertEquals(Level.FINE, handler.records.get(1).getLevel());
        String access = handler.records.get(1).getMessage();
        assertTrue(access, access.matches("\\[UNKNOWN_CONV_ID\\] sender\\|/endpoint\\|\\S+ 200 \\d+\\.\\d{3}\\*\\d{4}-.*"));
        assertEquals("chris", handler.records.get(2).getLoggerName());
    }
}
