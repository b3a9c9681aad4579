/*
 * The first test attaches a recording handler to the "chris" java.util.logging logger. It checks
 * that init binds a logger for the thread named from its three parts in lower case, that logAccess
 * writes a FINE record under an access logger, and that after close getLog returns the plain
 * "chris" logger. The second test checks that AccessLogMessageDetails keeps its own time while
 * four threads read the details at once.
 */
package uk.gov.ralvavo.chris.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class ChrisLogFactoryTest {

    @Test
    public void initBindsTheThreadLoggerAndLogAccessWritesTheAccessLine() {
        Logger chris = Logger.getLogger("chris");
        RecordingHandler handler = new RecordingHandler();
        chris.addHandler(handler);
        // ALL lets the FINE access record reach the handler. The level is reset to null in finally
        // so the logger inherits again and other tests are not affected.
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
        // The access logger name is built in a different order from init's: chris.access, then
        // http, lob, inbound and msg.
        assertEquals("chris.access.http.lob.inbound.msg", handler.records.get(1).getLoggerName());
        assertEquals(Level.FINE, handler.records.get(1).getLevel());
        String access = handler.records.get(1).getMessage();
        // The regex expects the conversation id placeholder, sender|endpoint|, a non-blank field,
        // status 200, a time with three decimals, then '*' and a text starting with four digits
        // and a dash.
        assertTrue(access, access.matches("\\[UNKNOWN_CONV_ID\\] sender\\|/endpoint\\|\\S+ 200 \\d+\\.\\d{3}\\*\\d{4}-.*"));
        // After close, getLog falls back to the root "chris" logger.
        assertEquals("chris", handler.records.get(2).getLoggerName());
    }

    @Test
    public void accessDetailsWrittenFromManyThreadsAtOnceKeepTheirOwnTimes() throws Exception {
        final AccessLogMessageDetails[] details = new AccessLogMessageDetails[4];
        final String[] times = new String[details.length];
        for (int i = 0; i < details.length; i++) {
            details[i] = new AccessLogMessageDetails("HTTP", "sender", "/endpoint");
            // The text after '*' is the time each object was given, captured once here as the
            // value every later read must match.
            times[i] = details[i].getDetails().split("\\*")[1];
            Thread.sleep(3);
        }
        final AtomicReference<String> wrong = new AtomicReference<String>();
        Thread[] threads = new Thread[details.length];
        for (int i = 0; i < threads.length; i++) {
            final int n = i;
            // Each thread reads only its own object, up to 20000 times. The first mismatch or
            // runtime exception is recorded, which also stops the other loops.
            threads[i] = new Thread(() -> {
                try {
                    for (int k = 0; k < 20000 && wrong.get() == null; k++) {
                        String time = details[n].getDetails().split("\\*")[1];
                        if (!time.equals(times[n])) {
                            wrong.set(time + " instead of " + times[n]);
                        }
                    }
                } catch (RuntimeException e) {
                    wrong.set(e.toString());
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Null means every read on every thread matched its captured time.
        assertNull(wrong.get());
    }
}
