package uk.gov.ralvavo.chris.utils.logging.formatting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import sun.security.action.GetPropertyAction;

/**
 * ChrisNormalLogFormatter is the formatter for all of ChRIS's logging.  The log
 * format consists of the date and time followed by the log level, the classname & 
 * method from where the log was called, the log message and if an exception was 
 * passed in the stack trace is printed.
 */
public class ChrisNormalLogFormatter extends Formatter {

	/**
	 * The date, args and formatter are reused on every call, which is why format is synchronized.
	 */
	private final Date date = new Date();
	private final Object[] args = new Object[1];
	private final MessageFormat formatter = new MessageFormat("{0,date} {0,time}");
	private static final String LINE_SEP = AccessController.doPrivileged(
			new GetPropertyAction("line.separator"));


	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	public synchronized String format(LogRecord record) {
		StringBuffer sb = new StringBuffer(256);
        // change the date/time epoch into a sensible date and time
        date.setTime(record.getMillis());
        args[0] = date;
        StringBuffer text = new StringBuffer();
        // Renders the record's millis as the locale's default date followed by its time.
        formatter.format(args, text, null);
        sb.append(text);
        // add the following:
        // the log level (WARNING, SEVERE etc), the source class name and method
        sb.append(' ');
        sb.append(record.getLevel().getLocalizedName());
        sb.append(' ');
        // Keeps only the simple class name: a.b.Foo gives Foo. A name without dots stays whole
        // because lastIndexOf returns -1.
        sb.append(record.getSourceClassName().substring(record.getSourceClassName().lastIndexOf('.') + 1));
        sb.append('.');
        sb.append(record.getSourceMethodName());
        sb.append("() ");
        
		// add the actual logging message
		String message = formatMessage(record);
		sb.append(message);
		sb.append(LINE_SEP);
		
		// if an exception was passed in add the stack trace
		if (record.getThrown() != null) {
            // A failure while printing the trace adds a marker instead of losing the message
            // already built.
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                record.getThrown().printStackTrace(pw);
                pw.close();
                sb.append(sw.toString());
            } catch (Exception ex) {
            	sb.append("*** Problem formatting exception ***");
            }
        }
		// return the string buffer as a full string
		return sb.toString();
	}
}
