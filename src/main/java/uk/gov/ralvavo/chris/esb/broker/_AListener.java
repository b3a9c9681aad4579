package uk.gov.ralvavo.chris.esb.broker;

import ir.middleware.ResourceManager.BRCManager.IRBRCListenerEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import uk.gov.ralvavo.chris.ChRISLogger;
import uk.gov.ralvavo.chris.UtilitiesException;

/**
 * Base class for Broker Client event listeners.
 */
public abstract class _AListener
    extends IRBRCListenerEvent {
  /**
   * Holds the string constant "java:comp/UserTransaction"
   */
  protected static final String USER_TRANSACTION = "java:comp/UserTransaction";

  /**
   * Holds the name of the relevant service properties file.
   */
  private static final String SERVICE_PROPERTIES_FILE = "service.properties";

  /**
   * Holds the singleton Properties object for the service properties file.
   */
  private static Properties props = null;

  /**
   * Holds the singleton JNDI Context object.
   */
  private static Context context = null;

  /**
   * Returns an InputStream to parameter msg.
   *
   * @param msg The input byte array.
   *
   * @return An InputStream, or null if msg is null.
   *
   * @exception IOException May be thrown.
   */
  protected InputStream getPayloadAsInputStream(byte[] msg)
      throws IOException {
    // A null msg gives a null stream. ByteArrayInputStream reads msg in place, so changes made to
    // the array later show through the stream.
    if (msg != null) return new ByteArrayInputStream(msg);
    else return null;
  }

  /**
   * Returns an InputStream to parameter msg. The UTF-8 encoding will be used
   * to transform msg into an InputStream.
   *
   * @param msg The input String.
   *
   * @return An InputStream, or null if msg is null.
   *
   * @exception IOException May be thrown.
   */
  protected InputStream getPayloadAsInputStream(String msg)
      throws IOException {
    InputStream is = null;
    // The encoding is always UTF-8. getBytes declares UnsupportedEncodingException, which is why
    // this method declares IOException.
    if (msg != null) is = getPayloadAsInputStream(msg.getBytes("UTF-8"));
    return is;
  }

  /**
   * Returns the Properties object for the properties file.
   *
   * @return The Properties object for the properties.
   */
  protected static Properties getProperties()
      throws UtilitiesException {
    // Unlocked fast path. A loaded but empty set is returned as is; only a null reference goes on
    // to the locked loader.
    if (props != null) return props;
    else return getProps();
  }

  /**
   * Loads the service properties file from the class path, unless it is
   * already loaded and not empty.
   */
  private static synchronized Properties getProps()
      throws UtilitiesException {
    // Checked again under the lock so that callers racing on first use load the file once. An
    // empty set is loaded again.
    if (!(props == null || props.isEmpty())) { return props; }

    Properties localProps = new Properties();
    InputStream is = null;
    try {
      is = _AListener.class
          .getClassLoader()
          .getResourceAsStream(SERVICE_PROPERTIES_FILE);
      if (is == null) throw new UtilitiesException("Could not find properties file " + SERVICE_PROPERTIES_FILE);

      localProps.load(is);
      // props is replaced only after a full load succeeds. On IOException it keeps its previous
      // value.
      props = localProps;

    } catch (IOException e) {
      throw new UtilitiesException("Could not load properties file", e);
    } finally {
      // A failure to close is only logged, so it cannot replace the load result or the exception
      // thrown above.
      if (is != null) try {
        is.close();
      } catch (IOException e) {
        ChRISLogger.warning("Cannot close input stream in PayeMOVRequestListener.");
      }
    }
    return props;
  }

  /**
   * Returns the JNDI InitialContext Context singleton.
   *
   * @return The JNDI InitialContext Context.
   */
  protected Context getInitialContext()
      throws NamingException {
    // The context is static and shared by every listener instance. Creating it goes through the
    // synchronized method below.
    if (context != null) return context;
    else createInitialContext();
    return context;
  }

  /**
   * Creates the singleton JNDI initial context. An already initialised context
   * will not be replaced.
   *
   * @throws NamingException May be thrown.
   */
  private final static synchronized void createInitialContext()
      throws NamingException {
    // The null check under the lock stops two threads from creating two contexts. If
    // InitialContext throws, context stays null and the next call tries again.
    if (context == null) context = new InitialContext();
  }
}
