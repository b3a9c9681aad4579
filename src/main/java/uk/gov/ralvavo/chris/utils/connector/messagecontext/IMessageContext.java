/*
 * Read-only view of the identifiers describing one message, exposed per thread by
 * MessageContextUtil.
 */
package uk.gov.ralvavo.chris.utils.connector.messagecontext;

public interface IMessageContext {

    String getConversationId();

    String getServiceId();

    String getLob();

    String getMessageClass();

    String getCorrelationId();

    String getRoute();

}
