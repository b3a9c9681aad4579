package uk.gov.ralvavo.chris.utils.logging.formatting;

import java.security.AccessController;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import sun.security.action.GetPropertyAction;

/**
 * ChrisAccessLogFormatter is a formatter specially for ChRIS access logs. It moves
 * the time stamp, which follows the last * of the message, to the front of the line,
 * followed by the logger name without its prefix and the rest of the message.
 *  
 */
public class ChrisAccessLogFormatter extends Formatter {

	/**
	 * Read once through a privileged action, so formatting needs no property permission under a
	 * security manager.
	 */
	private static final String LINE_SEP = AccessController.doPrivileged(
			new GetPropertyAction("line.separator"));
	/* (non-Javadoc)
	* @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	public synchronized String format(LogRecord record) {
		// Get the message 
		String message = formatMessage(record);
		// message ends with a * followed by the time stamp, so get the index of the last *
		int tsIndex = message.lastIndexOf('*');
		// make a buffer to put the new message is
		StringBuffer sb = new StringBuffer(256);
		// get the time stamp and add it on
		sb.append(message.substring(tsIndex + 1));
		// get the logger name without the prefix and add it on
		sb.append(' ');
		// Expects the name to start with the access prefix, as ChrisAccessLogFilter ensures:
		// chris.access.gw becomes gw.
		sb.append(record.getLoggerName().substring(ChrisAccessLogFilter.PREFIX.length()));
		// get the actual message and add it on
		sb.append(' ');
		// The '*' itself is dropped. For example, 'sent doc*10:15:02' from chris.access.gw gives
		// '10:15:02 gw sent doc'.
		sb.append(message.substring(0, tsIndex));
		// add the line separator
		sb.append(LINE_SEP);
		// return the formatted log
		return sb.toString();
	}
}
