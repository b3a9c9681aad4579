package uk.gov.ralvavo.chris.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aopalliance.intercept.MethodInvocation;

/**
 *
 *	Wrapper for the JDK14 logger that includes interceptor level
 *  and processes the actual log messages but also prepends the
 *  conversation id
 */
public final class Jdk14ChrisLogger implements AOPLogger {

    /** The underlying jdk14 logger **/
    private final transient Logger logger;

    /** Creates a logger wrapping the jdk14 logger of the given name
     * @param name the name
     */
    public Jdk14ChrisLogger(String name) {
        // Logger.getLogger returns the existing java.util.logging logger of this name if there is
        // one, so wrappers with the same name share it.
        logger=Logger.getLogger(name);
    }
    /** Creates a logger wrapping the given jdk14 logger
     * @param log the log to wrap
     */
    Jdk14ChrisLogger(Logger log) {
        logger=log;
    }

	/**
	 *	Log a message from inside this logger
	 *
	 *	Fetches the real calling class name and method name so logs aren't
	 *	messed up in the aopLogger
	 */
	protected void log(java.util.logging.Level level,Object msg, Throwable ex) {

        // The level is checked first, so the stack capture and formatting cost nothing when the
        // level is off.
        if (logger.isLoggable(level)) {
            // A new Throwable captures the current stack, which is used to find the code that
            // called the logging method.
            Throwable dummyException = new Throwable();
            StackTraceElement[] locations = dummyException.getStackTrace();
            String cname = "unknown";
            String method = "unknown";
            // Every message is prefixed with the current conversation id before it is logged.
            String formattedMsg = (String) LoggingFormatter.format(msg);
            if (locations != null && locations.length > 2) {
                    // Frame 0 is this method and frame 1 is the level method such as debug, so
                    // frame 2 is the real caller.
                    StackTraceElement caller = locations[2];
                    cname = caller.getClassName();
                    // If that caller is itself a wrapper class whose name contains "ChRIS" and
                    // ends in "Logger", the search moves one frame further up.
                    if (cname.contains("ChRIS") && cname.endsWith("Logger")) {
                            caller = locations[3];
                            cname = caller.getClassName();
                    }
                    method = caller.getMethodName();
            }
            if (ex==null) {
            	// logp records the source class and method explicitly, so the handler does not
            	// attribute every entry to this wrapper.
            	logger.logp(level, cname, method, formattedMsg);
            } else {
            	logger.logp(level, cname, method, formattedMsg, ex);
            }
        }
	}

	/**
	 *
	 * Not formatting exception, as this might be a method return, rather than an exception
	 *
	 * @see uk.gov.ralvavo.chris.utils.logging.AOPLogger#aopTrace(java.lang.Object,
	 *      org.aopalliance.intercept.MethodInvocation)
	 */
	@Override
	public void aopTrace(Object msg, MethodInvocation invocation) {
		// The source class and method are taken from the invocation, so entries show the
		// intercepted method instead of the interceptor.
		String formattedMsg = (String) LoggingFormatter.format(msg);
		// There is no level check here. logp itself drops the record when FINEST is off, and
		// callers check isTraceEnabled first.
		logger.logp(java.util.logging.Level.FINEST,invocation.getThis().getClass().getName(),invocation.getMethod().getName(),formattedMsg);
	}

    /**
     * @see org.apache.commons.logging.Log#isTraceEnabled()
     * @return	is this trace enabled?
     */
    @Override
	public boolean isTraceEnabled() {
        // Commons levels map as follows: trace to FINEST, debug to FINE, info to INFO, warn to
        // WARNING, and both error and fatal to SEVERE.
        return logger.isLoggable(java.util.logging.Level.FINEST);
    }

    /**
     * @param msg	the object to trace level log
     * @see org.apache.commons.logging.Log#trace(java.lang.Object)
     */
    @Override
	public void trace(Object msg) {
    	log(java.util.logging.Level.FINEST,msg,null);
    }

    /**
     * @param msg	the object to trace level log
     * @param exception	exception to log
     * @see org.apache.commons.logging.Log#trace(java.lang.Object)
     */
    @Override
	public void trace(Object msg,Throwable exception) {
    	log(java.util.logging.Level.FINEST,msg,exception);
    }

    /**
     * @return if debug enabled?
     * @see org.apache.commons.logging.Log#isDebugEnabled()
     */
    @Override
	public boolean isDebugEnabled() {
        return logger.isLoggable(java.util.logging.Level.FINE);
    }

    /**
     * @param msg	the object to debug level log
     * @see org.apache.commons.logging.Log#debug(java.lang.Object)
     */
    @Override
	public void debug(Object msg) {
    	log(java.util.logging.Level.FINE,msg,null);

    }

    /**
     * @param msg	the object to debug level log
     * @param exception exception to log
     * @see org.apache.commons.logging.Log#debug(java.lang.Object)
     */
    @Override
	public void debug(Object msg,Throwable exception) {
    	log(java.util.logging.Level.FINE,msg,exception);
    }

    /**
     * @return if info enabled?
     * @see org.apache.commons.logging.Log#isInfoEnabled()
     */
    @Override
	public boolean isInfoEnabled() {
        return logger.isLoggable(java.util.logging.Level.INFO);
    }

    /**
     * @param msg	the object to info level log
     * @see org.apache.commons.logging.Log#info(java.lang.Object)
     */
    @Override
	public void info(Object msg) {
    	log(java.util.logging.Level.INFO,msg,null);
    }

    /**
     * @param msg	the object to info level log
     * @param exception exception to log
     * @see org.apache.commons.logging.Log#info(java.lang.Object)
     */
    @Override
	public void info(Object msg,Throwable exception) {
    	log(java.util.logging.Level.INFO,msg,exception);
    }

    /**
     * @return is warn enabled
     * @see org.apache.commons.logging.Log#isWarnEnabled()
     */
    @Override
	public boolean isWarnEnabled() {
        return logger.isLoggable(java.util.logging.Level.WARNING);
    }

    /**
     * @param msg	the object to warn level log
     * @see org.apache.commons.logging.Log#warn(java.lang.Object)
     */
    @Override
	public void warn(Object msg) {
    	log(java.util.logging.Level.WARNING,msg,null);
    }

    /**
     * @param msg	the object to warn level log
     * @param exception exception to log
     * @see org.apache.commons.logging.Log#warn(java.lang.Object)
     */
    @Override
	public void warn(Object msg,Throwable exception) {
    	log(java.util.logging.Level.WARNING,msg,exception);
    }

    /**
     * @return is error enabled
     * @see org.apache.commons.logging.Log#isErrorEnabled()
     */
    @Override
	public boolean isErrorEnabled() {
        return logger.isLoggable(java.util.logging.Level.SEVERE);
    }

    /**
     * @param msg	the object to error level log
     * @see org.apache.commons.logging.Log#error(java.lang.Object)
     */
    @Override
	public void error(Object msg) {
    	log(java.util.logging.Level.SEVERE,msg,null);

    }

    /**
     * @param msg	the object to error level log
     * @param exception	exception to log
     * @see org.apache.commons.logging.Log#error(java.lang.Object)
     */
    @Override
	public void error(Object msg,Throwable exception) {
    	log(java.util.logging.Level.SEVERE,msg,exception);

    }

    /**
     * @return is fatal enabled?
     * @see org.apache.commons.logging.Log#isFatalEnabled()
     */
    @Override
	public boolean isFatalEnabled() {
        // Fatal shares SEVERE with error, so the two cannot be enabled separately.
        return logger.isLoggable(java.util.logging.Level.SEVERE);
    }

    /**
     * @param msg	the object to fatal level log
     * @see org.apache.commons.logging.Log#fatal(java.lang.Object)
     */
    @Override
	public void fatal(Object msg) {
    	log(java.util.logging.Level.SEVERE,msg,null);
    }

    /**
     * @param msg	the object to fatal level log
     * @param exception	exception to log
     * @see org.apache.commons.logging.Log#fatal(java.lang.Object)
     */
    @Override
	public void fatal(Object msg,Throwable exception) {
    	log(java.util.logging.Level.SEVERE,msg,exception);
    }
}
