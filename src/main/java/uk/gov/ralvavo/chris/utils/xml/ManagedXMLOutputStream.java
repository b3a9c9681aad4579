package uk.gov.ralvavo.chris.utils.xml;

import java.io.OutputStream;

/**
 * An output stream that keeps a count of the structures written.
 *
 */
public abstract class ManagedXMLOutputStream extends OutputStream {
	/**
	 * Called once per structure written. Subclasses may switch destination here.
	 */
	public abstract void addOneToCount() throws XMLProcessingException;

	/**
	 * Returns the current count of structures written.
	 * 
	 * @return currentCount
	 */
	public abstract int getCurrentCount();

}
