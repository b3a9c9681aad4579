/*
 * Streams a template in which named tokens are replaced by the contents of matching input streams.
 * The constructor encodes the template and removes the first occurrence of each token, taking
 * tokens in template order. It records each token's stream under the byte position where the token
 * was removed. Reads emit template bytes until templatePos reaches a recorded position, drain the
 * streams stored there, then resume the template. mark/reset is not supported.
 */
package uk.gov.ralvavo.chris.utils.streaming;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TokenisedInputStream extends InputStream {
  
  /**
   * The template encoded in templateEncoding with all tokens removed; sub-stream keys are offsets
   * into this array.
   */
  private byte[] templateBytes;
  
  // Keyed by byte position in the template; values are an InputStream or an ArrayList of them
  private TreeMap<Integer, Object> subStreams;
  
  private Iterator<Map.Entry<Integer, Object>> subStreamItr;
  
  /**
   * The entry whose position is next or being read; null once every entry is consumed, which lets
   * the rest of the template run to its end.
   */
  private Map.Entry<Integer, Object> currentSubStreamEntry;
  
  private int currentSubStreamArrayIndex;
  	
  /**
   * Index of the next template byte; sub-streams are read while it equals the current entry's key.
   */
  private int templatePos = 0;
  	    
  private String templateEncoding;
      
	/**
	 * Throws IllegalArgumentException when a token does not occur in the template.
	 */
	public TokenisedInputStream(String template, String templateEncoding, Map<String, InputStream> tokens) throws UnsupportedEncodingException {
		
    this.templateEncoding = templateEncoding;
		
		TreeMap<Integer, String> orderedTokens = sortTokensAccordingToTemplateOrder(template, tokens);
		
		populateTemplateAndSubStreams(template, orderedTokens, tokens);
		
		// With no tokens, the iterator and entry stay null and the template streams unchanged.
		if (tokens.size() > 0) {
			subStreamItr = subStreams.entrySet().iterator();
			
			currentSubStreamEntry = subStreamItr.next();
			currentSubStreamArrayIndex = 0;
		}
	}

	@Override
	public int read() throws IOException {
 
	  if (isEndOfStream()) {
	    return -1;
	  }
	  
	  // At a token position the sub-stream is drained first. On its end the next stream or entry
	  // is chosen and reading retries, so an empty sub-stream produces no bytes.
	  if (isPositionInSubStream()) {
      int b = getCurrentSubStream().read();
      if (b != -1) {
        return b;
      } else {
        advanceSubStream();
        return read();
      }
		}
    
		// Masking with 0xff maps signed bytes to 0..255, so only end of stream returns -1.
		return templateBytes[templatePos++] & 0xff;
	}

  @Override
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    
    if (isEndOfStream()) {
      return -1;
    }

    int bytesRead = 0;
    
    // A single call returns bytes from one segment only, either one sub-stream or one run of
    // template bytes.
    if (isPositionInSubStream()) {
      bytesRead = getCurrentSubStream().read(b, off, len);
      if (bytesRead == -1) {
        advanceSubStream();
        return read(b, off, len);
      }
            
    } else {
      
      int nextTokenPos = currentSubStreamEntry == null ? -1 : currentSubStreamEntry.getKey();
      
      // Template bytes are copied only up to the next token position
      if (nextTokenPos != -1 && templatePos + len > nextTokenPos) {
        bytesRead = nextTokenPos - templatePos;
        copyTemplate(b, off, nextTokenPos);
      } else {
        int templateLen = templateBytes.length;
        // With no later token the copy is clipped to the template end: at templatePos 8 with 10
        // template bytes and len 5, 2 bytes are copied.
        int endPos = templatePos + len > templateLen ? templateLen : templatePos + len;
        bytesRead = endPos - templatePos;
        copyTemplate(b, off, endPos);
      }
    }
    
    return bytesRead;
  }

  @Override
  public long skip(long n) throws IOException {
    
    if (n < 1) {
      return 0;
    }
    
    // Skipping inside a sub-stream is capped by its available() and stays within that stream, so
    // the result can be less than n, even 0.
    if (isPositionInSubStream()) {
      long availableToSkip = getCurrentSubStream().available();
      long amountToSkip = availableToSkip < n ? availableToSkip : n;
      return getCurrentSubStream().skip(amountToSkip);
    }
      
    // Template skipping stops at the next token position or at the template end: templatePos 2,
    // next token at 5 and n 10 return 3.
    if (currentSubStreamEntry != null && templatePos + n > currentSubStreamEntry.getKey()) {
      int skipped = currentSubStreamEntry.getKey() - templatePos;
      templatePos = currentSubStreamEntry.getKey();
      return skipped;
    }
    if (templatePos + n >= templateBytes.length) {
      int skipped = templateBytes.length - templatePos;
      templatePos = templateBytes.length;
      return skipped;
    }
    
    templatePos += n;
    return n;
  }
  
  @Override
  public int available() throws IOException {

    if (isEndOfStream()) {
      return 0;
    }
    
    if (isPositionInSubStream()) {
      return getCurrentSubStream().available();
    }

    // Only the current segment is reported: the rest of the template when no token remains,
    // otherwise the bytes before the next token.
    if (currentSubStreamEntry == null) {
      return templateBytes.length - templatePos;
    }
    
    int nextTokenPos = currentSubStreamEntry.getKey();
    return nextTokenPos - templatePos; 
    
  }
	
  @Override
  public void close() throws IOException {
		// Closes each registered stream, including every element of list values; an IOException
		// from one stream propagates and ends the loop.
		for (Object subStreamEntryVal: subStreams.values()) {
		  
		  if (subStreamEntryVal instanceof InputStream) {
		    ((InputStream) subStreamEntryVal).close();
		    
		  } else if (subStreamEntryVal instanceof ArrayList) {
		    ArrayList l = (ArrayList) subStreamEntryVal;
		    for (int i = 0; i < l.size(); i++) {
		      InputStream is = (InputStream) l.get(i); 
		      is.close();
	      }
		    
		  } else {
		    throw new AssertionError(subStreamEntryVal.getClass());
		  }
		}
  }
  
  /**
   * mark does nothing, markSupported returns false, and reset always throws.
   */
  @Override
  public synchronized void mark(int readLimit) {
  }
  
  @Override
  public synchronized void reset() throws IOException {
    throw new IOException("Mark/reset not supported. Clients should call markSupported before calling this method to check if this method is implemented.");
  }
  
  @Override
  public boolean markSupported() {
    return false;
  }
  
  /**
   * Copies from templatePos up to endTemplatePos into b starting at off, advancing templatePos;
   * both callers keep the range within len.
   */
  private void copyTemplate(byte[] b, int off, int endTemplatePos) throws IOException {
    
    int i = 0;
    while (templatePos < endTemplatePos) {
      b[i + off] = templateBytes[templatePos]; 
      i++;
      templatePos++;
    }
  }
    
  /**
   * Orders tokens by the char index of their first occurrence. This order decides which token is
   * removed first and the order of streams that share a position.
   */
  private TreeMap<Integer, String> sortTokensAccordingToTemplateOrder(String template, Map<String, InputStream> tokens) {
    
    TreeMap<Integer, String> orderedTokens = new TreeMap<Integer, String>(new TokenPositionComparator());    
    
    for (Map.Entry<String, InputStream> token: tokens.entrySet()) {

      String tokenString = token.getKey();
      int pos = template.indexOf(tokenString);
      
      if (pos == -1) {
        throw new IllegalArgumentException("Unable to find token " + tokenString + " in template");
      }
      
      orderedTokens.put(pos, token.getKey());
    }
    
    return orderedTokens;
  }
  
  
  private void populateTemplateAndSubStreams(
      String template, 
      TreeMap<Integer, String> orderedTokens,
      Map<String,InputStream> tokens) throws UnsupportedEncodingException {
    
    subStreams = new TreeMap<Integer, Object>(new TokenPositionComparator());
    
    // Searches run on the buffer left by earlier deletions. For template A{x}B{y}C in UTF-8, {x}
    // is removed at byte 1, {y} is then found at byte 2, and templateBytes become ABC.
    StringByteBuffer sbb = new StringByteBuffer(template, templateEncoding);
    
    // Each token is removed from the template and its stream registered at the removal position
    for (Map.Entry<Integer, String> token: orderedTokens.entrySet()) {
      
      String tokenString = token.getValue();
      
      int pos = sbb.indexOf(tokenString);
      assert pos != -1 : tokenString;
      
      // The token's encoded byte length is removed, which can differ from its char length.
      sbb.delete(pos, pos + tokenString.getBytes(templateEncoding).length);
      
      addSubStream(pos, tokens.get(tokenString));
    }
    
    templateBytes = sbb.getBytes();
  }
  
  /**
   * The first stream at a position is stored directly; a second replaces it with an ArrayList of
   * both, and later ones are appended. For template {x}{y}, [x, y] is stored at 0.
   */
  private void addSubStream(int pos, InputStream stream) {
    
    Object existingMapValue = subStreams.get(pos);
    
    if (existingMapValue == null) {
      subStreams.put(pos, stream);
      
    } else if (existingMapValue != null && existingMapValue instanceof InputStream) {
      ArrayList<InputStream> l = new ArrayList<InputStream>();
      l.add((InputStream) existingMapValue);
      l.add(stream);
      subStreams.put(pos, l);
      
    } else if (existingMapValue != null && existingMapValue instanceof ArrayList){
      ArrayList l = (ArrayList) existingMapValue;
      l.add(stream);
    
    } else {
      throw new AssertionError(existingMapValue);
    }
  }
  
  private InputStream getCurrentSubStream() {
    Object o = currentSubStreamEntry.getValue();
    if (o instanceof InputStream) {
      return (InputStream) o;
    } else if (o instanceof ArrayList) {
      return (InputStream) ((ArrayList) o).get(currentSubStreamArrayIndex);
    }
    throw new AssertionError(o.getClass().getName());
  }
  
  /**
   * End requires both an exhausted template and no pending entry, so a token at the template's end
   * position is still read.
   */
  private boolean isEndOfStream() {
    return templatePos >= templateBytes.length && currentSubStreamEntry == null;
  }
  
  private boolean isPositionInSubStream() {
    return (currentSubStreamEntry != null && currentSubStreamEntry.getKey() == templatePos);
  }
  
  /**
   * Within a list, the index moves to the next element and the entry is kept. After the last
   * element the index resets to 0 and the iterator supplies the next entry, or null.
   */
  private void advanceSubStream() {
    
    Object subStreamMapEntryVal = currentSubStreamEntry.getValue();
    if (subStreamMapEntryVal instanceof ArrayList) {
      ArrayList l = (ArrayList) subStreamMapEntryVal;
      if (++currentSubStreamArrayIndex < l.size()) {
        return;
      } else {
        currentSubStreamArrayIndex = 0;
      }
    }
    
    if (subStreamItr != null && subStreamItr.hasNext()) {
      currentSubStreamEntry = subStreamItr.next();
    } else {
      currentSubStreamEntry = null;
    }
  }

  /**
   * Sorts positions in ascending order; positions are non-negative, so the subtraction stays in
   * int range.
   */
  class TokenPositionComparator implements Comparator<Integer> {

    @Override
    public int compare(Integer o1, Integer o2) {
      return o1 - o2;
    }
  }

  class StringByteBuffer {
    
    private byte[] bytes;
    
    private String charsetName;
    
    public StringByteBuffer(String s, String charsetName) throws UnsupportedEncodingException {
      bytes = s.getBytes(charsetName);
      this.charsetName = charsetName;
    }
        
    public int indexOf(String s) { 
      try {
        byte[] sbytes = s.getBytes(charsetName);
        // Tries every start index where the token's bytes still fit and returns the first match.
        for (int i = 0; i <= bytes.length - sbytes.length; i++) {
          if (subArrayEquals(i, sbytes)) {
            return i;
          }
        }
      } catch (UnsupportedEncodingException ex) {
        throw new AssertionError(ex);
      }
      return -1;
    }
    
    public void delete(int start, int end) {
      // Builds a shorter array without the range from start to end: bytes before start are kept
      // and bytes from end shift down to start.
      byte[] newBytes = new byte[bytes.length - (end - start)];
      for (int i = 0; i < start; i++) {
        newBytes[i] = bytes[i];
      }
      for (int i = end, j = start; i < bytes.length; i++, j++) {
        newBytes[j] = bytes[i];
      }
      bytes = newBytes;
    }
      
    public byte[] getBytes() {
      return bytes;
    }
    
    /**
     * The loop also stops at the buffer end; indexOf keeps startPos low enough for a full
     * comparison.
     */
    private boolean subArrayEquals(int startPos, byte[] ba) { 
      for (int i = startPos, j = 0; i < bytes.length && j < ba.length; i++, j++) {
        if (bytes[i] != ba[j]) {
          return false;
        }
      }
      return true;
    }
  }  
}
