package uk.gov.ralvavo.chris.utils.logging;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;

/**
 *
 *	Interface for loggers that are used / aware of being in an interceptor
 */
public interface AOPLogger extends Log {

    /**
     * Traces a message attributed to the intercepted method rather than to the logger's caller.
     */
    public void aopTrace(Object msg, MethodInvocation invocation);

}
