package uk.gov.ralvavo.chris.utils.xml;

import java.io.OutputStream;

/**
 * Interface for managed XML output streams.
 *
 */
public interface MangedXMLOutputStream {
	/**
	 * Same counting contract as ManagedXMLOutputStream, plus a stop request and access to the
	 * current destination.
	 */
	public void addOneToCount() throws XMLProcessingException;

	/**
	 * Requests the stream to stop.
	 * 
	 * @throws XMLProcessingException
	 */
	public void stopPlease() throws XMLProcessingException;

	public OutputStream getDestination() throws XMLProcessingException;

}
