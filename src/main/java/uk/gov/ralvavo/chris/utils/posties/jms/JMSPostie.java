/*
 * Sends one text message at a time to a JMS queue found through JNDI, tagging it with routing and
 * tracking metadata held on the instance. A constructor picks local component-context lookup or
 * remote server lookup and fixes the names and provider URL. The setters store optional metadata
 * values, and send reads them all when it builds the message. Values set before one send stay on
 * the instance and go out again on every later send until they are replaced or set to null. Each
 * send looks up the factory and queue afresh and opens and closes its own connection, session and
 * sender.
 */
package uk.gov.ralvavo.chris.utils.posties.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.NamingException;

import uk.gov.ralvavo.chris.ChRISLogger;
import uk.gov.ralvavo.chris.utils.JNDIUsage.JNDIUsage;
import uk.gov.ralvavo.chris.utils.posties.PostieException;
import uk.gov.ralvavo.chris.utils.transaction.JTATransactionCoordinator;

public class JMSPostie {
  private static final String JNDI_PROVIDER_URL_PROTOCOL = "t3://";
  private static final String COMPONENT_CONTEXT_PREFIX = "java:comp/env/";

  private String connFactoryName;
  private String queueName;
  private String url;
  /**
   * The metadata fields start null, and send copies only the non-null ones onto the message.
   */
  private String lob;
  private String conversationId;
  private String correlationId;
  private String messageClass;
  private String controldocument;
  private String retryConvID;
  private String originalConvID;  
  private String invocationContext;
  private String route;

  public JMSPostie(String queueName, String connFactoryName, String serversList) {
  	if (serversList == null || serversList.trim().length() == 0) {
      	init(queueName, connFactoryName);
      } else {
      this.queueName = queueName;
      this.connFactoryName = connFactoryName;
      url = JNDI_PROVIDER_URL_PROTOCOL + serversList;
      ChRISLogger.info("serversList specified, making remote JMS Connection. This should be refactored to use JMS wrappers:" + this.toString());
    }
  }

  public JMSPostie(String queueName, String connFactoryName) {
      init(queueName, connFactoryName);
  }
  
  public void init(String queueName, String connFactoryName) {    
	    // Both names get the component environment prefix, so "inQueue" becomes
	    // "java:comp/env/inQueue".
	    this.queueName = COMPONENT_CONTEXT_PREFIX + queueName;
	    this.connFactoryName = COMPONENT_CONTEXT_PREFIX + connFactoryName;
	    ChRISLogger.info("serversList null or blank, using local component context to look up queue and connection factory:" + this.toString());
  }
  
  public String toString() {
	  // Used in the constructor log lines, where url prints as null in local mode.
	  return "JMSPostie: url=" + url + ", queueName=" + queueName + ", connFactory=" + connFactoryName;
  }
  
  /**
   * Sets the control document that is sent as the CONTROL_DOCUMENT
   * string property of the message.
   * @param controlDocument A String representation of the control document XML
   */
  public void setControlDocument(String controlDocument) {
      this.controldocument = controlDocument;
  }

  public void setConversationId(String conversationId) {
    this.conversationId = conversationId;
  }

  public void setCorrelationId(String correlationId) {
    this.correlationId = correlationId;
  }

  public void setLob(String lob) {
    this.lob = lob;
  }

  public void setMessageClass(String messageClass) {
    this.messageClass = messageClass;
  }
  
  public void setRetryConvID(String retryConvID) {
      this.retryConvID = retryConvID;
  }
  
  public void setOriginalConvID(String originalConvID) {
        this.originalConvID = originalConvID;
  }

  public void setInvocationContext(String invocationContext) {
        this.invocationContext = invocationContext;
  }

  public void setRoute(String route) {
        this.route = route;
  }
  public void send(String data) {
	  ChRISLogger.info("JMS Postie to send message: " + data);
	  QueueConnection qConn = null;
	  QueueSession qSession = null;
	  QueueSender sender = null;
	  
	  try {  
              // This runs before any JNDI lookup or JMS resource is created, so it happens on
              // every send, including sends that later fail on a lookup.
              JTATransactionCoordinator.notifyTransactionRequired();              
              Context context = JNDIUsage.getInstance().getInitialContext(url);
              QueueConnectionFactory queueConnFac;
	      
	      try {
                queueConnFac = (QueueConnectionFactory)context.lookup(connFactoryName);
	      } catch (NamingException e) {
	        throw new PostieException("Naming Exception on context lookup of Connection Factory: " + connFactoryName, e);
	      }
	      
	      qConn = queueConnFac.createQueueConnection();
	      // The session is non-transacted with AUTO_ACKNOWLEDGE, so the send does not wait on a
	      // session commit.
	      qSession = qConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	      
	      Queue queue;
	      
	      try {         
              queue = (Queue)context.lookup(this.queueName);    	    
              // These debug lines run only after the queue lookup has succeeded, and they log the
              // provider's implementation classes.
              ChRISLogger.debug("Got JMS QueueConnectionFactory for " + connFactoryName + ":" +queueConnFac.getClass().getName());
              ChRISLogger.debug("Got JMS QueueConnection for " + queueName + ":" +qConn.getClass().getName());
              ChRISLogger.debug("Got JMS Queue for " + queueName + ":" +queue.getClass().getName());
              
	      } catch (NamingException e) {
	        throw new PostieException("Naming Exception on context lookup of Queue: " + queueName, e);
	      }
	
	      sender = qSession.createSender(queue);
	      TextMessage textMessage = qSession.createTextMessage(data);
	
	      // The correlation id goes in the standard JMSCorrelationID header. Every other value
	      // below is a string property under a fixed name that receivers read, so changing a
	      // property name changes what they see.
	      if (correlationId != null) {
	        textMessage.setJMSCorrelationID(correlationId);
	      }
	
	      if (conversationId != null) {
	        textMessage.setStringProperty("CONVERSATION_ID", conversationId);
	      }
	
	      if (messageClass != null) {
	        textMessage.setStringProperty("MESSAGE_CLASS", messageClass);
	      }
	
	      if (lob != null) {
	        textMessage.setStringProperty("LOB", lob);
	      }
              
              if (route != null) {
	        textMessage.setStringProperty("ROUTE", route);
	      }  
              
	      if (retryConvID != null) {
	          textMessage.setStringProperty("RETRY_CONVID", retryConvID);
	      }
	      
	      
	    if (originalConvID != null) {
	        textMessage.setStringProperty("Original_ConvID",originalConvID);
	    }	      

	      if (invocationContext != null) {
                  textMessage.setStringProperty("INVOCATION_CONTEXT",invocationContext);
          }
                
        // The control document XML travels as a string property, because the message body carries
        // data.
        if (controldocument != null) {
            textMessage.setStringProperty("CONTROL_DOCUMENT",controldocument);
        }
    
	      sender.send(textMessage);
	      ChRISLogger.info("Message placed on queue: " + queueName);
	  } catch (JMSException e) {
	    throw new PostieException("JMS Exception occurred.", e);
	  } finally {
	    // Resources close in reverse order of creation. A PostieException thrown from a failed
	    // lookup still passes through this block. A sender or session that fails to close is
	    // logged, so the ones after it still close.
	    if (sender != null) {
	      try {
	        sender.close();
	      } catch (JMSException e) {
	        ChRISLogger.warning("Unable to close Sender.", e);
	      }
	    }
	
	    if (qSession != null) {
	      try {
	        qSession.close();
	      } catch (JMSException e) {
	        ChRISLogger.warning("Unable to close QueueSession.", e);
	      }
	    }
	
	    if (qConn != null) {
	      try {
	        qConn.close();
	      } catch (JMSException e) {
	        // A failed connection close is thrown here rather than logged like the sender and
	        // session.
	        throw new PostieException("Unable to close QueueConnection.", e);
	      }
	    }
	  }
	}
}
