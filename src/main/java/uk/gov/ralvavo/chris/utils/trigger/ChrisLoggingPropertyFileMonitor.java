/*
 * Reloads java.util.logging configuration when its properties file changes, driven by callers
 * polling rather than by a thread. A single instance, built when the class is initialized, pairs a
 * one-minute PolledPeriodicTrigger with a PropertyFileTrigger on the file named by
 * java.util.logging.config.file.
 */
package uk.gov.ralvavo.chris.utils.trigger;

import java.io.File;
import java.util.logging.LogManager;

import org.apache.commons.lang.StringUtils;

import uk.gov.ralvavo.chris.utils.logging.ChrisLogFactory;

public class ChrisLoggingPropertyFileMonitor {
	/**
	 * Because the constructor runs during class initialization, a blank property or a missing file
	 * fails the first use of the class rather than a later call.
	 */
	private static final ChrisLoggingPropertyFileMonitor INSTANCE = new ChrisLoggingPropertyFileMonitor();

	private PolledPeriodicTrigger periodicTrigger;
	private ITrigger loggingFileChangedTrigger;

	private ChrisLoggingPropertyFileMonitor() {
		final String loggingConfigLocation = System.getProperty("java.util.logging.config.file");
		if (StringUtils.isBlank(loggingConfigLocation))
			throw new IllegalStateException("Logging config not supplied a -Djava.util.logging.config.file");
		final File loggingConfigFile = new File(loggingConfigLocation);
		if (!loggingConfigFile.exists())
			throw new IllegalStateException("Couldn't find logging config not supplied a -Djava.util.logging.config.file as " + loggingConfigLocation);
		periodicTrigger = new PolledPeriodicTrigger();
		periodicTrigger.setTriggerPeriodInMinutes(1);
		loggingFileChangedTrigger = new PropertyFileTrigger(loggingConfigFile);
	}

	/**
	 * Checks if logging configuration has changed, and if so reloads logger configuration
	 */
	public static void checkAndReloadIfNecessary() {
		synchronized (INSTANCE.periodicTrigger) {
			// The && means the file timestamp is read only after the minute has elapsed, so a
			// change is picked up within about a minute.
			if (INSTANCE.periodicTrigger.fired() && INSTANCE.loggingFileChangedTrigger.fired()) {
				ChrisLogFactory.getLog().warn("Logging file change detected - updating logging configuration.");
				try {
					LogManager.getLogManager().readConfiguration();
				} catch (Exception e) {
					throw new IllegalStateException("Failed to update logging config", e);
				}
			}
		}
	}
}
