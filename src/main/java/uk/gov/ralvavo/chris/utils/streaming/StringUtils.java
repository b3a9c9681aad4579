/*
 * UTF-8 conversions between strings, bytes, input streams and readers. The stream and reader
 * methods drain their source to the end without closing it, and most methods rethrow IOException
 * or encoding failures as StreamingException.
 */
package uk.gov.ralvavo.chris.utils.streaming;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class StringUtils {
	
	public static String convertInputStreamToString(InputStream pInputStream) throws StreamingException {
		byte[] data = new byte[4096];
		int bytesRead = 0;		
		ByteArrayOutputStream destination = new ByteArrayOutputStream();
		
		try {
			// All bytes are gathered before decoding, so a multi-byte UTF-8 sequence split across
			// two 4096-byte reads still decodes correctly.
			while ((bytesRead = pInputStream.read(data)) != -1) {				
				destination.write(data, 0, bytesRead);
			}
			return destination.toString("UTF-8");
		} catch (IOException ioe) {
			throw new StreamingException("Unable to read from stream", ioe);
		}
	}
	
	public static InputStream convertStringToInputStream(String pData) throws StreamingException {
		// A null string yields an empty stream, not an exception.
		if (pData == null) {
			return new ByteArrayInputStream(new byte[0]);
		}
		
		try {
			return new ByteArrayInputStream(pData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new StreamingException("Problem encoding string", e);			
		}
	}

	/**
	 * Unlike the other methods, this one declares the encoding exception instead of wrapping it; a
	 * null pData throws NullPointerException.
	 */
	public static byte[] convertStringToBytes(String pData) throws UnsupportedEncodingException {		
		return pData.getBytes("UTF-8");			
	}

	public static String convertReaderToString(Reader pSource) throws StreamingException {
		Writer destination = new StringWriter();
		char[] dataBytes = new char[4096];
		int bytesread = 0;
		try {
			while ((bytesread = pSource.read(dataBytes)) != -1) {
				destination.write(dataBytes, 0, bytesread);
			}
			
			// Flush and close on a StringWriter leave its contents readable, so toString below
			// still returns the collected text.
			destination.flush();
			destination.close();
			
		} catch (IOException e) {
			throw new StreamingException("Could not read in data", e);
		}
		
		return destination.toString();
	}
	
	/**
	 * start and length are byte offsets into bytes; a range outside the array makes the String
	 * constructor throw IndexOutOfBoundsException.
	 */
	public static String covertToString(byte[] bytes, int start, int length) throws StreamingException {
		try {
			return new String(bytes, start, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new StreamingException("Could not convert bytes to UTF8 string", e);
		}
	}
	
  public static String covertToString(byte[] bytes) throws StreamingException {
    try {
      return new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new StreamingException("Could not convert bytes to UTF8 string", e);
    }
  }
}
