package uk.gov.ralvavo.chris.utils.logging;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import uk.gov.ralvavo.chris.utils.connector.messagecontext.MessageContextUtil;

/**
 *	Creates a duplicate throwable that could be used to add tracing information to
 */
public class TraceExceptionProxyFactory implements MethodInterceptor, IAddTrace, Serializable { //NOPMD

	/** Allow Serializability **/
	private static final long serialVersionUID = 1L;
	
	/** The list of trace items **/
	private final List<String> traceList=new ArrayList<String>();
	
	/** The undecorated throwable **/
	private final Throwable throwable;
	
	/** 
	 * Constructor for sending throwable we want to 
	 * decorate
	 * @param throwable
	 */
	public TraceExceptionProxyFactory(Throwable throwable) {
		this.throwable=throwable;
	}

	/**
	 * Creates a decorated exception
	 * @return the decorated exception, or the original one if no proxy could be created
	 */
	public Throwable createDecoratedException() {
	    // create a proxy of the throwable's class - cglib type
	    Enhancer e = new Enhancer();
	    // The proxy subclasses the original exception's class so that it stays assignable to that
	    // type.
	    e.setSuperclass(throwable.getClass());
	    //route all calls on the proxy through this interceptor
	    e.setCallback(this);
	    // IAddTrace lets interceptors add trace lines to the proxy and read back the original
	    // exception.
	    e.setInterfaces(new Class[] { IAddTrace.class, Serializable.class});

	    // Constructors are tried in order: (String), then (String, Throwable), then no arguments.
	    // If none works, the original throwable is returned undecorated.
	    try {
			//try and create a standard exception, with a message of null
	    	return (Throwable) e.create(new Class[]{String.class},new Object[]{null});
		} catch (Throwable ignore) { //NOPMD
			try {
				//try the message and cause constructor
				return (Throwable) e.create(new Class[]{String.class,Throwable.class},new Object[]{null,null});
			} catch (Throwable ignore1) {
				try {
					return (Throwable) e.create();
				} catch (Throwable ignore2) {
					return throwable;
				}
			}
		}
	}
	
	/**
	 * Add a trace to this exception
	 * @param trace
	 */
	@Override
	public void addTrace(String trace) {
		// Trace lines are kept in the order they are added, so the innermost intercepted method
		// comes first.
		traceList.add(trace);
	}
	
	/**
	 * Return the undecorated exception
	 * @return the undecorated exception
	 */
	@Override
	public Throwable getOriginalUndecoratedException() {
		return throwable;
	}
	
	/**
	 * Print the stack trace to a print stream
	 * @param err the err to print to
	 */
	public void printStackTrace(PrintStream err) {
		// Output order is a blank line, the message context when one is bound, the trace lines,
		// then the original stack trace.
		err.println();
		if (MessageContextUtil.getMessageContext()!=null) {
			err.println("Context:");
			err.println("\tConvId: "+MessageContextUtil.getConversationId());
			err.println("\tCaptId: "+MessageContextUtil.getMessageContext().getCorrelationId());
			err.println("\tServId: "+MessageContextUtil.getMessageContext().getServiceId());
			err.println("\tRoute : "+MessageContextUtil.getMessageContext().getRoute());
			err.println("\tMsgCls: "+MessageContextUtil.getMessageContext().getMessageClass());
			err.println("\tLob   : "+MessageContextUtil.getMessageContext().getLob());
		}
		err.println("Trace:");
		for (String trace:traceList) {
			err.println("\t"+trace);
		}
		throwable.printStackTrace(err);
	}
	
	/**
	 * Print the stack trace to a print writer
	 * @param err the err to print to
	 */
	public void printStackTrace(PrintWriter err) {
		err.println();
		if (MessageContextUtil.getMessageContext()!=null) {
			err.println("Context:");
			err.println("\tConvId: "+ MessageContextUtil.getConversationId());
			err.println("\tCaptId: "+MessageContextUtil.getMessageContext().getCorrelationId());
			err.println("\tServId: "+MessageContextUtil.getMessageContext().getServiceId());
			err.println("\tRoute : "+MessageContextUtil.getMessageContext().getRoute());
			err.println("\tMsgCls: "+MessageContextUtil.getMessageContext().getMessageClass());
			err.println("\tLob   : "+MessageContextUtil.getMessageContext().getLob());
		}
		err.println("Trace:");
		for (String trace:traceList) {
			err.println("\t"+trace);
		}
		throwable.printStackTrace(err);
	}

	/**
	 * Calls are routed by method name only. Everything not matched below, such as getMessage or
	 * getCause, is invoked on the original throwable, so the proxy reports its message and cause.
	 */
	@Override
	public Object intercept(Object obj, Method method, Object[] args,
			MethodProxy proxy) throws Throwable {
		if ("addTrace".equals(method.getName())) {
			this.addTrace(((String)args[0]));
			return null;
		} else if ("getOriginalUndecoratedException".equals(method.getName())) {
			return this.getOriginalUndecoratedException();
		} else if ("fillInStackTrace".equals(method.getName())) {
			//the original throwable already holds the stack trace; like Throwable, return this
			return obj;
		} else if ("printStackTrace".equals(method.getName())) {
			if (args.length == 0) {
				//no-arg variant prints to standard error
				this.printStackTrace(System.err);
			} else if (args[0] instanceof PrintStream) {
				this.printStackTrace(((PrintStream)args[0]));
			} else {
				// Any other single argument is treated as a PrintWriter.
				this.printStackTrace(((PrintWriter)args[0]));
			}
			return null;
		} else {
			//pass through
			return method.invoke(throwable, args);
		}
	}
}
