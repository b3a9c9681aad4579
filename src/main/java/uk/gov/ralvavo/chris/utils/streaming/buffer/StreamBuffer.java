package uk.gov.ralvavo.chris.utils.streaming.buffer;

import java.io.InputStream;
import java.io.OutputStream;

import uk.gov.ralvavo.chris.utils.streaming.StreamHandler;
import uk.gov.ralvavo.chris.utils.streaming.StreamingException;

/**
 * This abstract class represents a buffered stream
 * 
 *  
 */

public abstract class StreamBuffer {

	/**
	 * Buffers an input infputStream
	 * 
	 * @param pInputStream The input stream to buffer
	 * @return An input stream wrapping the buffer of the original input stream
	 * @throws StreamingException
	 */
	public InputStream buffer(InputStream pInputStream) throws StreamingException {

		// Write the input stream to the buffer stream
		StreamHandler.streamData(pInputStream, getWriteBuffer());

		// Return the read buffer stream
		return getReadBuffer();
	}

	/**
	 * buffer() calls this first and copies the whole input into it; implementations should return
	 * a fresh sink.
	 */
	protected abstract OutputStream getWriteBuffer() throws StreamingException;

	/**
	 * Called only after the copy has finished, so it must read back what was written.
	 */
	protected abstract InputStream getReadBuffer() throws StreamingException;

	/**
	 * May return null when no file backs the buffer.
	 */
	public abstract String getTempFileName() throws Exception;
}
