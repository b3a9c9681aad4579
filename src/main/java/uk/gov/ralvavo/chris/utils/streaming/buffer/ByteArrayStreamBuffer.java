/*
 * Buffers a stream in memory: StreamBuffer.buffer copies the input into the ByteArrayOutputStream
 * made by getWriteBuffer, then getReadBuffer reads a copy of those bytes.
 */
package uk.gov.ralvavo.chris.utils.streaming.buffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import uk.gov.ralvavo.chris.utils.streaming.StreamingException;

/**
 * This class establises a buffered stream using an internal byteArray
 *  
 */

public class ByteArrayStreamBuffer extends StreamBuffer {

	private ByteArrayOutputStream destination;

	/* 
	 * @see StreamBuffer#getReadBuffer()
	 */
	protected InputStream getReadBuffer() throws StreamingException {

		return new ByteArrayInputStream(destination.toByteArray());
	}

	/* 
	 * @see StreamBuffer#getWriteBuffer()
	 */
	protected OutputStream getWriteBuffer() throws StreamingException {

		// getReadBuffer must come after this call, because destination stays null until it is set
		// here.
		destination = new ByteArrayOutputStream();

		return destination;
	}

	@Override
	public String getTempFileName() throws Exception {
		// No temporary file exists, so there is no name to report.
		return null;
	}

}
