/*
 * Tracks the resources registered with it, split into short-term and long-term ResourceHandlers,
 * together with the two connection handlers it owns. getInstance stores one instance in
 * ThreadLocalProxy under THREAD_LOCAL_KEY and returns it on later calls. releaseResources frees
 * the short-term handlers and all cached connections. releaseLongTermResources does the same, then
 * frees the long-term handlers and removes the stored instance so that the next getInstance starts
 * afresh. Each release carries on past individual failures and throws one ResourceForemanException
 * at the end.
 */
package uk.gov.ralvavo.chris.utils.resoucehandler;

import java.util.ArrayList;

import uk.gov.ralvavo.chris.ChRISLogger;
import uk.gov.ralvavo.chris.utils.ThreadLocalProxy;

public class ResourceForman {

  /**
   * Released and emptied by every releaseResources call.
   */
  private ArrayList<ResourceHandler> handlers = new ArrayList<ResourceHandler>();
  /**
   * Released only by releaseLongTermResources.
   */
  private ArrayList<ResourceHandler> longTermHandlers = new ArrayList<ResourceHandler>();
  private ConnectionHandler connectionHandler= new ConnectionHandler();
  private NonXAConnectionHandler nonXAconnectionHandler= new NonXAConnectionHandler();
  private static final String THREAD_LOCAL_KEY = "RESOURCEFOREMAN";
  /**
   * Set when any release step in the current call fails, and decides whether that call throws at
   * the end.
   */
  private boolean errorReleasingResource = false;

  /**
   * Private, so instances come only from getInstance.
   */
  private ResourceForman() {}

  public void addResourceHandler(ResourceHandler handler) {
    handlers.add(handler);
  }

  public void addLongTermResourceHandler(ResourceHandler handler) {
    longTermHandlers.add(handler);
  }

  public ConnectionHandler getConnectionHandler(){
    return connectionHandler;
  }

  public NonXAConnectionHandler getNonXAConnectionHandler(){
    return nonXAconnectionHandler;
  }

  /**
   * Creates an instance and stores it under THREAD_LOCAL_KEY when ThreadLocalProxy holds none;
   * otherwise casts and returns the stored one.
   */
  public static ResourceForman getInstance() {
    Object object = ThreadLocalProxy.getThreadLocalObject(THREAD_LOCAL_KEY);
    ResourceForman foreman = null;
    if (object == null) {
      foreman = new ResourceForman();
      ThreadLocalProxy.setThreadLocalObject(THREAD_LOCAL_KEY, foreman);
    } else {
      foreman = (ResourceForman) object;
    }
    return foreman;
  }

  /**
   * Stores null under the key, so the next getInstance builds a new instance with empty handler
   * lists and connection caches.
   */
  private void clearInstance() {
    Object object = ThreadLocalProxy.getThreadLocalObject(THREAD_LOCAL_KEY);
    if (object != null) {
      ThreadLocalProxy.setThreadLocalObject(THREAD_LOCAL_KEY, null);
    }
  }

  /**
   * Releases the short-term handlers in the order they were registered. A null entry is skipped,
   * and a failure is logged with the handler's class name without stopping the others. The list is
   * then emptied, and both connection handlers release their cached connections.
   */
  public void releaseResources() throws ResourceForemanException {    
    errorReleasingResource = false;
    for (int x = 0; x < handlers.size(); x++) {
      String resource = null;
      try {
        ResourceHandler handler = handlers.get(x);
        if (handler != null){
          resource = handler.getClass().getName();
          handler.releaseResources();
        }
        handler = null;
      } catch (Exception e) {
        errorReleasingResource = true;
        ChRISLogger.error("Error releasing resource " + resource, e);
      }
    }
    handlers.clear();
    
    try {
      connectionHandler.releaseResources();
    } catch (Exception e) {
        errorReleasingResource = true;
        ChRISLogger.error("Error releasing connection handler", e);
    }
    
    try {
      nonXAconnectionHandler.releaseResources();
    } catch (Exception e) {
        errorReleasingResource = true;
        ChRISLogger.error("Error releasing non xa connection handler", e);
    }
    // The flag is reset at the start of each call, so only a failure in this call throws.
    if (errorReleasingResource) {
      throw new ResourceForemanException(
          "An error occured while releasing resources. Please look at the incident files associated with this error to diagnose the cause of the problem.");
    }

  }
  
  
  
  /**
   * Runs releaseResources first, catching its exception and recording only that it failed. It then
   * releases the long-term handlers in the same way, repeats the connection releases and clears
   * the stored instance before any exception is thrown, so the instance is dropped even when a
   * release fails.
   */
  public void releaseLongTermResources() throws ResourceForemanException {
    errorReleasingResource = false;
    
    try {
      releaseResources();
    } catch (Exception ex) {
      errorReleasingResource = true;
    }
    
    for (int x = 0; x < longTermHandlers.size(); x++) {
      String resource = null;
      try {
        ResourceHandler handler = longTermHandlers.get(x);
        if (handler != null){
          resource = handler.getClass().getName();
          handler.releaseResources();
        }
        handler = null;
      } catch (Exception e) {
        errorReleasingResource = true;
        ChRISLogger.error("Error releasing long term resorce " + resource, e);
      }
    }
    longTermHandlers.clear();

    
    // After releaseResources the caches are normally empty, so these calls usually close nothing;
    // failures here are flagged but not logged.
    try {
      connectionHandler.releaseResources();
    } catch (Exception e) {
      errorReleasingResource = true;
    }
    
    try {
      nonXAconnectionHandler.releaseResources();
    } catch (Exception e) {
      errorReleasingResource = true;
    }
    clearInstance();
    if (errorReleasingResource) {
      throw new ResourceForemanException(
          "An error occured while releasing long term resources. Please look at the incident files associated with this error to diagnose the cause of the problem.");
    }

  }
  
  
}
