/*
 * Implemented by resources that ResourceForman releases by calling releaseResources.
 */
package uk.gov.ralvavo.chris.utils.resoucehandler;

public interface ResourceHandler {

  public void releaseResources() throws ResourceHandlerException;

}
