/*
 * Holds string keys for the broker package. Every value except ACK_PREFIX is a word wrapped in
 * XXX_ markers, and all the values differ, so no two keys clash.
 */
package uk.gov.ralvavo.chris.esb.broker;

/**
 * This class contains constants associated with Broker.
 */
public class Constants {
  public static final String CONVERSATION_ID       = "XXX_CONVERSATION_ID_XXX";
  public static final String DOC_IMPL_CLASS        = "XXX_DOC_IMPL_CLASS_XXX";
  public static final String CORRELATION_ID        = "XXX_CORRELATION_ID_XXX";
  public static final String SERVICE_ID            = "XXX_SERVICE_ID_XXX";
  public static final String MSG_CLASS             = "XXX_MESSAGE_CLASS_XXX";
  public static final String ROUTING_TIMESTAMP     = "XXX_ROUTING_TIMESTAMP_XXX";
  /**
   * The value spells the word differently from the constant name, as MSG_CLASS also does, so match
   * on the value and not the name.
   */
  public static final String JMS_CONN_FACTORY      = "XXX_JMS_CONN_FCTRY_XXX";
  public static final String JMS_QNAME             = "XXX_JMS_QNAME_XXX";
  public static final String JMS_SERVER_LIST       = "XXX_JMS_SERVER_LIST_XXX";
  public static final String LOB                   = "XXX_LOB_XXX";
  public static final String JMS_MESSAGE           = "XXX_JMS_MESSAGE_XXX";
  /**
   * The only value without XXX_ markers; it ends in an underscore and serves as the start of a
   * longer string.
   */
  public static final String ACK_PREFIX            = "ACK_"; 
  public static final String COMPRESSED			   = "XXX_COMPRESSED_XXX";
  public static final String COMPRESSIONTYPE	   = "XXX_COMPRESSIONTYPE_XXX";
  public static final String PORTALACKNOWLEDGEMENTREF = "XXX_PORTALACKNOWLEDGEMENTREF_XXX";
}
