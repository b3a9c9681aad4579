/*
 * Checks the polled triggers and the logging configuration monitor built on them. A periodic
 * trigger whose given time is over a period ago fires once and then waits. A property file trigger
 * fires once after the file's modification time changes. The monitor test sets the monitor's
 * period to zero through reflection on its private singleton, so each checkAndReloadIfNecessary
 * call looks at the file; afterwards it restores the default logging configuration.
 */
package uk.gov.ralvavo.chris.utils.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TriggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void periodicTriggerFiresOncePerPeriod() {
        // The time given is 61 seconds ago, more than the one-minute period, so the first call
        // fires and the second, made at once, does not.
        PolledPeriodicTrigger trigger = new PolledPeriodicTrigger(System.currentTimeMillis() - 61 * 1000);
        trigger.setTriggerPeriodInMinutes(1);
        assertTrue(trigger.fired());
        assertFalse(trigger.fired());
    }

    @Test
    public void fileTriggerFiresOncePerChange() throws Exception {
        File file = folder.newFile("watched.properties");
        PropertyFileTrigger trigger = new PropertyFileTrigger(file);
        // A file whose time has not changed does not fire.
        assertFalse(trigger.fired());
        // Moving the time back 5 seconds counts as a change, and the test avoids waiting for the
        // clock to move on.
        file.setLastModified(file.lastModified() - 5000);
        assertTrue(trigger.fired());
        assertFalse(trigger.fired());
    }

    @Test
    public void monitorRereadsTheLoggingConfigurationOnlyOnceItChanged() throws Exception {
        File config = folder.newFile("monitor-logging.properties");
        Files.writeString(config.toPath(), "trigger.test.level=WARNING\n");
        Logger logger = Logger.getLogger("trigger.test");
        System.setProperty("java.util.logging.config.file", config.getPath());
        try {
            // the monitor checks the file at most once a minute; let it check on every call
            Field instance = ChrisLoggingPropertyFileMonitor.class.getDeclaredField("INSTANCE");
            Field periodic = ChrisLoggingPropertyFileMonitor.class.getDeclaredField("periodicTrigger");
            instance.setAccessible(true);
            periodic.setAccessible(true);
            ((PolledPeriodicTrigger) periodic.get(instance.get(null))).setTriggerPeriodInMinutes(0);

            // The first check does not apply the WARNING level in the file, so it only notes the
            // file's time.
            ChrisLoggingPropertyFileMonitor.checkAndReloadIfNecessary();
            assertNull(logger.getLevel());

            Files.writeString(config.toPath(), "trigger.test.level=FINE\n");
            // Moving the time back marks the file as changed even when the write fell in the same
            // second.
            config.setLastModified(config.lastModified() - 5000);
            ChrisLoggingPropertyFileMonitor.checkAndReloadIfNecessary();
            assertEquals(Level.FINE, logger.getLevel());
        } finally {
            System.clearProperty("java.util.logging.config.file");
            // Rereads the default configuration so the FINE level does not carry into other tests.
            LogManager.getLogManager().readConfiguration();
        }
    }
}
