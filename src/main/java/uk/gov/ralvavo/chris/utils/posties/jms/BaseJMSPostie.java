/*
 * Sends text messages to a JMS queue found through JNDI, either in the local component context or
 * on a remote server list. A constructor picks the mode and fixes the lookup names and provider
 * URL. Each send call then looks up the factory and queue afresh, opens a connection, session and
 * sender, sends one message and closes all three. The three send overloads chain down to the full
 * one, passing null for the headers and priority they do not take, and setHeaders copies any
 * headers onto the message.
 */
package uk.gov.ralvavo.chris.utils.posties.jms;

import java.util.Map;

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

public class BaseJMSPostie {
  private static String JNDI_PROVIDER_URL_PROTOCOL = "t3://";
  private static final String COMPONENT_CONTEXT_PREFIX = "java:comp/env/";

  private String connFactoryName;
  private String queueName;
  private String serversList;
  private String url;

  public BaseJMSPostie(String queueName, String connFactoryName, String serversList) {
  	// A null, empty or all-whitespace list selects local mode. Any other list leaves the names
  	// exactly as given for the remote server and sets url. In local mode url stays null, and that
  	// null is what send passes to JNDIUsage.
  	if (serversList == null || serversList.trim().length() == 0) {
      	init(queueName, connFactoryName);
      } else {
      this.queueName = queueName;
      this.connFactoryName = connFactoryName;
      url = JNDI_PROVIDER_URL_PROTOCOL + serversList;
      ChRISLogger.info("serversList specified, making remote JMS Connection. This should be refactored to use JMS wrappers:" + this.toString());
    }
  }

  public BaseJMSPostie(String queueName, String connFactoryName) {
      init(queueName, connFactoryName);
  }
  
  public void init(String queueName, String connFactoryName) {    
	    // Local names are resolved under the component environment, so "inQueue" is looked up as
	    // "java:comp/env/inQueue".
	    this.queueName = COMPONENT_CONTEXT_PREFIX + queueName;
	    this.connFactoryName = COMPONENT_CONTEXT_PREFIX + connFactoryName;
	    ChRISLogger.info("serversList null or blank, using local component context to look up queue and connection factory:" + this.toString());
  }
  
  public void send(String data) {
	send(data, null);
  }
	    
  public void send(String data, Map<String, String> headers) {
      send(data, headers, null);
  }
	    
  public void send(String data, Map<String, String> headers, Integer priority) {
	  ChRISLogger.info("JMS Postie to send message: " + data);
	  QueueConnection qConn = null;
	  QueueSession qSession = null;
	  QueueSender sender = null;
	  
	  try {   
	  	  // Nothing is cached between sends: the context, factory and queue are looked up again on
	  	  // every call.
	  	  Context context = JNDIUsage.getInstance().getInitialContext(url);
	      QueueConnectionFactory queueConnFac;
	      
	      try {
	        queueConnFac = (QueueConnectionFactory)context.lookup(connFactoryName);
	      } catch (NamingException e) {
	        throw new PostieException("Naming Exception on context lookup of Connection Factory: " + connFactoryName, e);
	      }
	      
	      qConn = queueConnFac.createQueueConnection();
	      // The session is non-transacted, so the send itself delivers the message without waiting
	      // on a session commit.
	      qSession = qConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	      
	      Queue queue;
	      
	      try {         
            queue = (Queue)context.lookup(this.queueName);    	    
	      } catch (NamingException e) {
	        throw new PostieException("Naming Exception on context lookup of Queue: " + queueName, e);
	      }
	
	      sender = qSession.createSender(queue);
	      TextMessage textMessage = qSession.createTextMessage(data);
	
	      // In JMS the sender's priority is what a send applies, overwriting the message's own
	      // JMSPriority, so both are set to agree. A null priority leaves the provider default.
	      if (priority != null) {
	    	  textMessage.setJMSPriority(priority);
	    	  sender.setPriority(priority);
	      }
	      
	      setHeaders(headers, textMessage);

	      sender.send(textMessage);
	      ChRISLogger.info("Message placed on queue: " + queueName);
	  } catch (JMSException e) {
	    throw new PostieException("JMS Exception occurred.", e);
	  } finally {
	    // Resources close in reverse order of creation. Each one is null if the step that creates
	    // it was never reached. A sender or session that fails to close is logged, so the ones
	    // after it still close.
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
	        // Unlike a failed sender or session close, a failed connection close is thrown rather
	        // than logged.
	        throw new PostieException("Unable to close QueueConnection.", e);
	      }
	    }
	  }
	}

  
  /**
   * Each map entry becomes a string property named by its key. A null map adds nothing.
   */
  private void setHeaders(Map<String, String> headers, TextMessage textMessage) throws JMSException {
	    if (headers != null) {
	        for (String key: headers.keySet()) {
	        	textMessage.setStringProperty(key, headers.get(key));
	        }
	      }
  }
}
