package uk.gov.ralvavo.chris.utils.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import uk.gov.ralvavo.chris.utils.ThreadLocalProxy;

/**
 *
 * Class in lieu of the missing Log Factory
 */

public class ChrisLogFactory implements IChrisLogFactory {

	/**
	 * Fallback logger named "chris", used when no logger
	 * is bound to the current thread.
	 */
	private static final Log DEFAULT_LOGGER = LogFactory.getLog("chris");
	private static final String THREAD_LOCAL_KEY = "CHRIS_LOGGER";
	private static final String THREAD_LOCAL_KEY_SERVICE_TYPE = "CHRIS_SERVICE_TYPE";

	/**
	 * Default instance
	 */
	private static IChrisLogFactory instance = new ChrisLogFactory();

	/**
	 * Set the instance used for static methods
	 * @param instance	instance to change default to
	 */
	public static void setInstance(IChrisLogFactory instance) {
		// Replaces the instance that all static methods delegate to, so a substitute factory can
		// be injected.
		ChrisLogFactory.instance = instance;
	}

	/**
	 * Reset instance to a new ChrisLogFactory class
	 */
	public static void resetInstance() {
		ChrisLogFactory.instance = new ChrisLogFactory();
	}

	/**
	 * Package-private constructor
	 */
	ChrisLogFactory() {
	}

	/**
	 *
	 * @see uk.gov.ralvavo.chris.utils.logging.IChrisLogFactory#initLogger(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void initLogger(String serviceType, String lob, String messageClass) {
		StringBuilder sb = new StringBuilder();
		// For example, serviceType Inbound, lob A and messageClass B give the logger name
		// "chris.inbound.a.b" after lowercasing.
		sb.append("chris.").append(serviceType).append(".").append(lob).append(".").append(messageClass);
		Log log = LogFactory.getLog(sb.toString().toLowerCase());
		// The logger and service type are held per thread. They stay bound until close is called
		// on the same thread.
		ThreadLocalProxy.setThreadLocalObject(THREAD_LOCAL_KEY, log);
		ThreadLocalProxy.setThreadLocalObject(THREAD_LOCAL_KEY_SERVICE_TYPE, serviceType);
	}

	public static void init(String serviceType, String lob, String messageClass) {
		instance.initLogger(serviceType, lob, messageClass);
	}

	/**
	 * @see uk.gov.ralvavo.chris.utils.logging.IChrisLogFactory#getLogger()
	 */
	@Override
	public AOPLogger getLogger() {
		AOPLogger logger = (AOPLogger) ThreadLocalProxy.getThreadLocalObject(THREAD_LOCAL_KEY);
		// Threads that never called init, or that have called close, get the shared "chris"
		// logger.
		if (logger == null) return (AOPLogger) DEFAULT_LOGGER;
		return logger;
	}

	/**
	 * Delegates to the current instance
	 * @return the logger for the current thread
	 */
	public static AOPLogger getLog() {
		return instance.getLogger();
	}

	private static String getServiceType() {
		return (String) ThreadLocalProxy.getThreadLocalObject(THREAD_LOCAL_KEY_SERVICE_TYPE);
	}

	/**
	 * Log some messages on the chris.access logger
	 * @param lob
	 * @param messageClass
	 * @param details
	 */
	public static void logAccess(String lob, String messageClass, AccessLogMessageDetails details) {
		StringBuilder sb = new StringBuilder();
		// The service type comes from this thread's init. Without it, that name segment is the
		// text "null".
		sb.append("chris.access.").append(details.getMessagingTechnology()).append(".").append(lob).append(".").append(ChrisLogFactory.getServiceType()).append(".").append(messageClass);
		Log log = LogFactory.getLog(sb.toString().toLowerCase());
		// Access entries are written at debug level, so they appear only when that access logger
		// has debug enabled.
		log.debug(details.getDetails());
	}

	/* (non-Javadoc)
	 * @see uk.gov.ralvavo.chris.utils.logging.IChrisLogFactory#closeLogger()
	 */
	@Override
	public void closeLogger() {
		// Clears both thread values so that a reused thread does not carry this logger into its
		// next message.
		ThreadLocalProxy.setThreadLocalObject(THREAD_LOCAL_KEY, null);
		ThreadLocalProxy.setThreadLocalObject(THREAD_LOCAL_KEY_SERVICE_TYPE, null);
	}

	public static void close() {
		instance.closeLogger();
	}



}
