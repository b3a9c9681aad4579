/*
 * Holds an IMessageContext through ThreadLocalProxy under one fixed key: init stores it, close
 * clears it to null, and the static getters read back whatever is stored there.
 */
package uk.gov.ralvavo.chris.utils.connector.messagecontext;

import uk.gov.ralvavo.chris.utils.ThreadLocalProxy;

public class MessageContextUtil {

    private static final String THREAD_LOCAL_KEY = "MESSAGE_CONTEXT_UTIL";

    /**
     * initalise with IMessageContext 
     */
    public void init(IMessageContext messageContext) {
    	ThreadLocalProxy.setThreadLocalObject(THREAD_LOCAL_KEY, messageContext);
    }

    /**
     * clean up the thread local
     */
    public void close() {
    	ThreadLocalProxy.setThreadLocalObject(THREAD_LOCAL_KEY, null);
    }

    public static IMessageContext getMessageContext() {
        return (IMessageContext) ThreadLocalProxy.getThreadLocalObject(THREAD_LOCAL_KEY);
    }

    public static String getConversationId() {
    	IMessageContext messageContext = getMessageContext();
    	if ((messageContext != null) && (messageContext.getConversationId() != null)) {
    		return messageContext.getConversationId();
    	}
    	// Fallback when no context is stored or its conversation id is null.
    	return "UNKNOWN_CONV_ID";
    }

}
