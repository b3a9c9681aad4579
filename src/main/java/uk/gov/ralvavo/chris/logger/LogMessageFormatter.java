/*
 * Returns null for any record; WeblogicLoggerHandler installs it yet publishes raw messages.
 */
package uk.gov.ralvavo.chris.logger;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogMessageFormatter extends Formatter {


	@Override
	public String format(LogRecord record) {
		// No formatting is applied
		return null;
	}

}
