/*
 * Reads text messages from a JMS queue found through JNDI, either taking one message off the queue
 * or browsing copies of all or selected messages without removing them. Each public call builds
 * its own context, connection, session and consumer or browser, uses them once and closes them in
 * its finally block, so no JMS state is kept between calls. Each JMS message is turned into an
 * inner Message value by loadMessages, which copies the body, timestamp, correlation id and
 * properties. Naming and JMS failures become ReceiverException, and failures while closing become
 * PostieException.
 */
package uk.gov.ralvavo.chris.utils.receivers.jms;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import uk.gov.ralvavo.chris.utils.JNDIUsage.JNDIUsage;
import uk.gov.ralvavo.chris.utils.posties.PostieException;
import uk.gov.ralvavo.chris.utils.receivers.ReceiverException;

public class JMSReceiver {

  /**
   * JNDI name of the queue connection factory, looked up again on every call.
   */
  private String connFactoryName;

  /**
   * JNDI name of the queue, looked up again on every call.
   */
  private String queueName;

  private String url;

  /**
   * Leaves url null, so every context is requested from JNDIUsage with a null provider URL.
   */
  public JMSReceiver(String queueName, String connFactoryName) {
    this.queueName = queueName;
    this.connFactoryName = connFactoryName;
    this.url = null;
  }

  public JMSReceiver(String queueName, String connFactoryName, String url) {
    this.queueName = queueName;
    this.connFactoryName = connFactoryName;
    this.url = url;
  }

  /**
   * Takes off the queue the first message whose JMSCorrelationID equals key, waiting up to 300000
   * ms (five minutes) for one to arrive, and returns null if none arrives in time. The session is
   * non-transacted with AUTO_ACKNOWLEDGE, so a returned message is acknowledged and no longer on
   * the queue.
   */
  public Message receive(String key) throws ReceiverException {

    QueueConnection qConn = null;
    QueueSession qSession = null;
    MessageConsumer receiver = null;

    try {
      Context context = JNDIUsage.getInstance().getInitialContext(url == null ? null : "t3://" + url);
      QueueConnectionFactory queueConnFac = (QueueConnectionFactory) context.lookup(connFactoryName);
      qConn = queueConnFac.createQueueConnection();
      qSession = qConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue) context.lookup(queueName);
      // quotes in the key are doubled so it stays a single selector literal
      String selector = "JMSCorrelationID = '" + String.valueOf(key).replace("'", "''") + "'";
      // For example, the key O'Neil gives the selector JMSCorrelationID = 'O''Neil'; a null key
      // becomes the text null through String.valueOf.
      receiver = qSession.createReceiver(queue, selector);
      // The connection delivers no messages until it is started, so start comes after the receiver
      // is created and before receive is called.
      qConn.start();
      // receive returns null on timeout, which loadMessages hands back as null. A message that is
      // not a TextMessage fails this cast with ClassCastException, which the catch blocks below do
      // not wrap.
      TextMessage message = (TextMessage) receiver.receive(300000);
      return loadMessages(message);

    } catch (NamingException e) {
      throw new ReceiverException("Could not deal with the context.  Could not connect to t3://" + url
          + ".  To Queue: " + queueName + " with connection factory " + connFactoryName,
          e);
    } catch (JMSException e) {
      throw new ReceiverException("Problem with communcitaions with JMS. Could not connect to t3://" + url
          + ".  To Queue: " + queueName + " with connection factory " + connFactoryName,
          e);
    } finally {
      // Closes the connection, then the consumer, then the session. A close failure is thrown as
      // PostieException from this finally block, so it takes the place of the return value or
      // ReceiverException from the try block, and the closes after it do not run.
      if (qConn != null) {
        try {
          qConn.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close QueueConnection.", e);
        }
      }
      if (receiver != null) {
        try {
          receiver.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close Sender.", e);
        }
      }
      if (qSession != null) {
        try {
          qSession.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close QueueSession.", e);
        }
      }
    }

  }

  /**
   * Converts one JMS text message into a Message, or returns null for null input, as after a
   * receive timeout. CONVERSATION_ID, MESSAGE_CLASS and LOB are copied into their own fields and
   * also, along with every other property, into the property map.
   */
  private Message loadMessages(TextMessage item) throws JMSException {
    Message jmsMessage = null;
    if (item != null) {
      jmsMessage = new Message();
      jmsMessage.setConversationId(item.getStringProperty("CONVERSATION_ID"));
      jmsMessage.setCorrelationId(item.getJMSCorrelationID());
      jmsMessage.setMessageClass(item.getStringProperty("MESSAGE_CLASS"));
      jmsMessage.setLob(item.getStringProperty("LOB"));
      jmsMessage.setMessage(item.getText());
      // JMSTimestamp is milliseconds since the epoch, so it maps directly onto Date.
      jmsMessage.setTimestamp(new Date(item.getJMSTimestamp()));

      Enumeration properties = item.getPropertyNames();
      while (properties.hasMoreElements()) {
        String property = (String) properties.nextElement();
        // getStringProperty converts values of other property types to their string form under the
        // JMS conversion rules, so every property is stored as text.
        String value = item.getStringProperty(property);
        jmsMessage.addProperty(property, value);
      }
    }
    return jmsMessage;
  }

  /**
   * Returns copies of the messages matching the JMS selector and leaves them on the queue; a null
   * or empty selector matches every message. Returns an empty array when nothing matches.
   */
  public Message[] browse(String selector) throws ReceiverException {
    QueueConnection qConn = null;
    QueueSession qSession = null;
    QueueBrowser receiver = null;

    try {
      Context context = JNDIUsage.getInstance().getInitialContext(url == null ? null : "t3://" + url);
      QueueConnectionFactory queueConnFac = (QueueConnectionFactory) context.lookup(connFactoryName);
      qConn = queueConnFac.createQueueConnection();
      qSession = qConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue) context.lookup(queueName);
      // A browser only reads messages; unlike the receiver in receive, it neither consumes nor
      // acknowledges them.
      receiver = qSession.createBrowser(queue, selector);
      qConn.start();
      Enumeration message = receiver.getEnumeration();
      ArrayList<Message> messages = new ArrayList<Message>();

      while (message.hasMoreElements()) {
        TextMessage item = (TextMessage) message.nextElement();
        Message jmsMessage = loadMessages(item);
        // loadMessages returns null only for null input, so this check keeps nulls out of the
        // returned array.
        if (jmsMessage != null) {
          messages.add(jmsMessage);
        }
      }
      return messages.toArray(new Message[messages.size()]);

    } catch (NamingException e) {
      throw new ReceiverException("Could not deal with the context.  Could not connect to t3://" + url
          + ".  To Queue: " + queueName + " with connection factory " + connFactoryName,
          e);
    } catch (JMSException e) {
      throw new ReceiverException("Problem with communcitaions with JMS. Could not connect to t3://" + url
          + ".  To Queue: " + queueName + " with connection factory " + connFactoryName,
          e);
    } finally {
      // Same close order and PostieException handling as in receive(String).
      if (qConn != null) {
        try {
          qConn.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close QueueConnection.", e);
        }
      }
      if (receiver != null) {
        try {
          receiver.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close Sender.", e);
        }
      }
      if (qSession != null) {
        try {
          qSession.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close QueueSession.", e);
        }
      }
    }

  }

  /**
   * Works like browse(String) with no selector, so every message on the queue is copied and none
   * is removed.
   */
  public Message[] browse() throws ReceiverException {
    QueueConnection qConn = null;
    QueueSession qSession = null;
    QueueBrowser receiver = null;

    try {
      Context context = JNDIUsage.getInstance().getInitialContext(url == null ? null : "t3://" + url);
      QueueConnectionFactory queueConnFac = (QueueConnectionFactory) context.lookup(connFactoryName);
      qConn = queueConnFac.createQueueConnection();
      qSession = qConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue) context.lookup(queueName);
      receiver = qSession.createBrowser(queue);
      qConn.start();
      Enumeration message = receiver.getEnumeration();
      ArrayList<Message> messages = new ArrayList<Message>();
      while (message.hasMoreElements()) {
        TextMessage item = (TextMessage) message.nextElement();
        Message jmsMessage = loadMessages(item);
        if (jmsMessage != null) {
          messages.add(jmsMessage);
        }
      }
      return messages.toArray(new Message[messages.size()]);

    } catch (NamingException e) {
      throw new ReceiverException("Could not deal with the context.  Could not connect to t3://" + url
          + ".  To Queue: " + queueName + " with connection factory " + connFactoryName,
          e);
    } catch (JMSException e) {
      throw new ReceiverException("Problem with communcitaions with JMS. Could not connect to t3://" + url
          + ".  To Queue: " + queueName + " with connection factory " + connFactoryName,
          e);
    } finally {
      // Same close order and PostieException handling as in receive(String).
      if (qConn != null) {
        try {
          qConn.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close QueueConnection.", e);
        }
      }
      if (receiver != null) {
        try {
          receiver.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close Sender.", e);
        }
      }
      if (qSession != null) {
        try {
          qSession.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close QueueSession.", e);
        }
      }
    }

  }

  /**
   * Takes the next message off the queue whatever its correlation id, waiting up to five minutes,
   * and returns null on timeout. The message is acknowledged on receipt because the session uses
   * AUTO_ACKNOWLEDGE.
   */
  public Message receive() throws ReceiverException {
    QueueConnection qConn = null;
    QueueSession qSession = null;
    MessageConsumer receiver = null;

    try {
      Context context = JNDIUsage.getInstance().getInitialContext(url == null ? null : "t3://" + url);
      // Here the factory is narrowed with PortableRemoteObject.narrow, the RMI-IIOP way of casting
      // a remote reference, whereas the other methods use a plain cast.
      QueueConnectionFactory queueConnFac = (QueueConnectionFactory) PortableRemoteObject.narrow(context.lookup(connFactoryName),
          QueueConnectionFactory.class);
      qConn = queueConnFac.createQueueConnection();
      qSession = qConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue) context.lookup(queueName);
      receiver = qSession.createReceiver(queue);
      qConn.start();
      TextMessage message = (TextMessage) receiver.receive(300000);
      return loadMessages(message);

    } catch (NamingException e) {
      throw new ReceiverException("Could not deal with the context.  Could not connect to t3://" + url
          + ".  To Queue: " + queueName + " with connection factory " + connFactoryName,
          e);
    } catch (JMSException e) {
      throw new ReceiverException("Problem with communcitaions with JMS. Could not connect to t3://" + url
          + ".  To Queue: " + queueName + " with connection factory " + connFactoryName,
          e);
    } finally {
      // Same close order and PostieException handling as in receive(String).
      if (qConn != null) {
        try {
          qConn.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close QueueConnection.", e);
        }
      }
      if (receiver != null) {
        try {
          receiver.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close Sender.", e);
        }
      }
      if (qSession != null) {
        try {
          qSession.close();
        } catch (JMSException e) {
          throw new PostieException("Unable to close QueueSession.", e);
        }
      }
    }

  }

  /**
   * Callers can only read a Message: its setters are private and are reached only from the
   * enclosing JMSReceiver, through loadMessages. As a non-static inner class, each instance holds
   * a reference to the JMSReceiver that built it.
   */
  public class Message {
    private Date timestamp;
    private String lob;
    private String conversationId;
    private String correlationId;
    private String messageClass;
    private String message;
    /**
     * Maps property name to string value; if a name is added twice, the later value replaces the
     * earlier one.
     */
    private HashMap<String, String> properties = new HashMap<String, String>();

    public String getConversationId() {
      return conversationId;
    }

    public String getCorrelationId() {
      return correlationId;
    }

    public String getLob() {
      return lob;
    }

    public String getMessage() {
      return message;
    }

    public String getMessageClass() {
      return messageClass;
    }

    public Date getTimestamp() {
      return timestamp;
    }

    private void setConversationId(String conversationId) {
      this.conversationId = conversationId;
    }

    private void setCorrelationId(String correlationId) {
      this.correlationId = correlationId;
    }

    private void setLob(String lob) {
      this.lob = lob;
    }

    private void setMessage(String message) {
      this.message = message;
    }

    private void setMessageClass(String messageClass) {
      this.messageClass = messageClass;
    }

    private void setTimestamp(Date timestamp) {
      this.timestamp = timestamp;
    }

    private void addProperty(String key, String value) {
      this.properties.put(key, value);
    }

    /**
     * Returns null for a name the message did not carry.
     */
    public String getProperty(String key) {
      return this.properties.get(key);
    }

    /**
     * Keys come back in HashMap order, not in the order the properties were added.
     */
    public String[] getPropertyKeys() {
      return this.properties.keySet().toArray(new String[this.properties.keySet().size()]);
    }

  }
}
