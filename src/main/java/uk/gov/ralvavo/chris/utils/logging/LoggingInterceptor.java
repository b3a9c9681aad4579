package uk.gov.ralvavo.chris.utils.logging;

import net.sf.cglib.proxy.Enhancer;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 *
 *	A method interceptor that enables the logging of method calls when
 *	trace level is set to FINEST.
 *
 *	This will get hit a *lot* at that level, try and keep commonly used messages
 *	at more intense levels.
 *
 */
public class LoggingInterceptor implements MethodInterceptor {

    /* (non-Javadoc)
     * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
     */
    @Override
	public Object invoke(MethodInvocation invocation) throws Throwable { //NOPMD
        // The logger is fetched on every call, so it follows whichever logger is bound to the
        // current thread.
        AOPLogger logger = ChrisLogFactory.getLog();

		if (logger.isTraceEnabled()) {
			logger.aopTrace(LoggingFormatter.formatMethodEntry(invocation),invocation);
		}

    	// proceed to the next method
        try {
			Object rval = invocation.proceed();
		    if (logger.isTraceEnabled()) {
		        logger.aopTrace(LoggingFormatter.formatMethodReturn(invocation,rval),invocation);
		    }

		    return rval;
		} catch (Throwable e) {
			Throwable e1 = e;
		    if (logger.isTraceEnabled()) {
		        logger.aopTrace(LoggingFormatter.formatMethodException(invocation,e1),invocation);
		    }

			//if not an enhanced exception temporarily decorate this exception
		    if (!Enhancer.isEnhanced(e1.getClass())) {
		    	TraceExceptionProxyFactory te=new TraceExceptionProxyFactory(e1);
				e1=te.createDecoratedException();
			}
		    //decoration may have failed, so only add the trace to an enhanced exception
	    	if (Enhancer.isEnhanced(e1.getClass())) {
	    		((IAddTrace)e1).addTrace(LoggingFormatter.formatMethodEntry(invocation));
	    	}
		    // A decorated exception is a cglib subclass of the original class, so callers' catch
		    // blocks for the original type still match it.
		    throw e1;
		}
    }

}
