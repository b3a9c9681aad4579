/*
 * Static helpers that copy a source into a destination in 4096-unit chunks, flush the destination
 * and leave both ends open for the caller. The byte overloads return the number of source bytes
 * copied, one of them first writing a UTF-8 header line. The line-based variant returns a record
 * count instead. Every IOException is rethrown as StreamingException.
 */
package uk.gov.ralvavo.chris.utils.streaming;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class StreamHandler {

	/**
	 * The private constructor leaves only the static methods usable.
	 */
	private StreamHandler() {
		
	}
	
	public static int streamData(InputStream pSource, OutputStream pDestination) throws StreamingException {
	  try {
  		byte[] data = new byte[4096];
  		int dataRead = 0;
  		int dataSize = 0;
  		
  		// read returns the count it actually filled, which may be under 4096, so only that many
  		// bytes are written.
  		while ((dataRead = pSource.read(data)) != -1) {
  			pDestination.write(data, 0, dataRead);
  			dataSize += dataRead;
  		}
  		
  		pDestination.flush();
  		return dataSize;
	  } catch (IOException e) {
	    throw new StreamingException("Could not find write to the stream", e);		  
	  }
	}
	
	public static int streamData(InputStream pSource, OutputStream pDestination, String fileHeader, boolean forFirsttime) throws StreamingException {
    try {
      byte[] data = new byte[4096];
      int dataRead = 0;
      int dataSize = 0;
      
      // The header line is written only before the first chunk
      if (forFirsttime) {
        byte[] byteFileHeader = fileHeader. getBytes("UTF-8");
        pDestination.write(byteFileHeader);
        pDestination.write('\n');
      }
      
      while ((dataRead = pSource.read(data)) != -1) {
        pDestination.write(data, 0, dataRead);
        dataSize += dataRead;
      }
      
      pDestination.flush();
      // dataSize counts only source bytes: a 10-byte header plus 100 source bytes returns 100.
      return dataSize;
    } catch (IOException e) {
      throw new StreamingException("Could not find write to the stream", e);      
    }
  }
	
	/**
	 * Character-based copy with the same chunking; no count is returned.
	 */
	public static void streamData(Reader pSource, Writer pDestination) throws StreamingException {
    try {
  		char[] data = new char[4096];
  		int dataRead = 0;
  
  		while ((dataRead = pSource.read(data)) != -1) {
  			pDestination.write(data, 0, dataRead);	
  		}
  		
  		pDestination.flush();
    } catch (IOException e) {
      throw new StreamingException("Could not find write to the stream", e);      
    }
	}
	
	
  public static int streamDataWithRecCount(InputStream pSource, OutputStream pDestination) throws StreamingException {
    try {
      // InputStreamReader and OutputStreamWriter use the platform default charset, so bytes are
      // decoded and re-encoded with it, not with UTF-8.
      BufferedReader br = new BufferedReader(new InputStreamReader(pSource), 4096);
      int recordCount = 0;
      
      String line;
      boolean firstLine = true;
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(pDestination));
      
      // Copies line by line, separating records without a trailing newline
      while ((line = br.readLine()) != null) {
        if (firstLine) {
          firstLine = false;
        } else {
          // newLine writes the platform separator between records only. Input a, newline, b,
          // newline becomes a, separator, b and returns 2; empty input writes nothing and returns
          // 0.
          bw.newLine();
        }
        bw.write(line);
        recordCount++;
      }            
      // Flushing bw pushes its buffered characters into pDestination; neither wrapper is closed,
      // so pDestination stays open.
      bw.flush();
      return recordCount;
    }  catch (IOException e) {
      throw new StreamingException("Could not find write to the stream", e);      
    }
  }
  
  public static InputStream createBufferedInputStream(byte[] data) {
    return new BufferedInputStream(new ByteArrayInputStream(data));
  }
  
  public static Reader createBufferedReader(char[] data) {
    return new BufferedReader(new CharArrayReader(data));
  }

}
