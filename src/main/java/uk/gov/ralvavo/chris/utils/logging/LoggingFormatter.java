package uk.gov.ralvavo.chris.utils.logging;

import org.aopalliance.intercept.MethodInvocation;

import uk.gov.ralvavo.chris.utils.connector.messagecontext.MessageContextUtil;

/**
 * Contains all the code necessary to format logging messages
 */
public final class LoggingFormatter {

	/**
	 * Hide the default constructor
	 */
	private LoggingFormatter() {
	}

	/**
	 * Return the method description
	 * <br>
	 * @param invocation	the invocation to describe
	 * @return returns the name of the method in ClassName.MethodXYX format
	 */
	public static String getInvocationDescription(MethodInvocation invocation) {
		// Uses the simple name of the target object's runtime class. For example,
		// "OrderService.save".
		return invocation.getThis().getClass().getSimpleName()+"."+invocation.getMethod().getName();
	}

	/**
	 * Return the parameters as a string
	 * <br>
	 * @param invocation	the invocation to describe
	 * @return the parameters formatting in ( a,b,c ) notation
	 */
	static String getParameters(MethodInvocation invocation) {
		StringBuffer params=new StringBuffer("(");
		Object[] arguments=invocation.getArguments();
		for (int i=0;i<arguments.length;i++) {
			// Each argument is rendered with String.valueOf, so nulls show as "null". Arguments 1,
			// null and x give "(1,null,x)".
			params.append(arguments[i]);
			// A comma goes only between arguments, so a method with no arguments gives "()".
			if (i<arguments.length-1) {
				params.append(',');
			}
		}
		params.append(')');
		return params.toString();
	}

	/**
	 * @param invocation
	 * @return	format the method entry header
	 */
	public static String formatMethodEntry(MethodInvocation invocation) {
		return "Entering "+getInvocationDescription(invocation)+getParameters(invocation);
	}

	/**
	 * @param invocation	the invocation (needed to get the return type)
	 * @param returnVal		the return value
	 * @return the formatted method return value
	 */
	public static String formatMethodReturn(MethodInvocation invocation, Object returnVal) {
		// Void methods omit the return clause. A non-void method that returns null shows "
		// returning: null".
		boolean isVoid = invocation.getMethod().getReturnType()==void.class;
		String retParam = ""; //NOPMD
		if (!isVoid) {
			retParam = " returning: "+returnVal;
		}
		return "Exiting "+getInvocationDescription(invocation)+"()"+retParam;
	}

	/**
	 * Formats the exception message for the exception string
	 * @param invocation	the invocation that filled in the object
	 * @param exception		the exception to log
	 * @return	formatted log string
	 */
	public static String formatMethodException(MethodInvocation invocation,Throwable exception) {
		// Only the exception's class name is included, not its message.
		return "Exception thrown in "+getInvocationDescription(invocation)+"() : "+exception.getClass().getName();
	}
	/**
	 * Prefix with SQL
	 * @param sql
	 * @return the sql prefixed with "SQL: "
	 */
	public static String formatSQL(String sql) {
		return "SQL: "+sql;
	}
	/**
	 * Prefix with [ConvId], then with the string rep of the message
	 *
	 * @param message		The message to log out
	 * @return the formatted string to log out to be
	 * "["+convid+"] "+message
	 */
	public static Object format(Object message) {
		// The conversation id is read at call time. For example, id abc with message hello gives
		// "[abc] hello".
		return "["+MessageContextUtil.getConversationId()+"] "+message;
	}

}
