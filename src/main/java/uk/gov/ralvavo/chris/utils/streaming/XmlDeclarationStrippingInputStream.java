/*
 * Passes bytes through unchanged, except when the first '<' is followed by '?'. Then everything
 * from that '<' up to the next '<' is dropped, so a leading declaration such as <?xml
 * version="1.0"?> vanishes before the root element.
 */
package uk.gov.ralvavo.chris.utils.streaming;

import java.io.IOException;
import java.io.InputStream;

public class XmlDeclarationStrippingInputStream 
		extends InputStream {
	
  private InputStream inputStream;
  
  private boolean firstOpeningBracketFound;
  
  /**
   * The byte read ahead after a '<' that did not start a declaration; the next read() returns it,
   * even when it is -1.
   */
  private Integer lastByte;
      
  public XmlDeclarationStrippingInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  @Override
  public int read() throws IOException {
    
    int b;
    
    if (lastByte != null) {
      b = lastByte;
      lastByte = null;
      
    } else {
    
      b = inputStream.read();
      
      if (!firstOpeningBracketFound && (char) b == '<') {
        firstOpeningBracketFound = true;
        b = inputStream.read();
        if ((char) b == '?') {
         
          // Skip the declaration up to the next opening bracket
          while (true) {
          
            b = inputStream.read();
            // The loop returns the '<' that ends the skipped text, or -1 when input ends first.
            if ((char) b == '<' || b == -1) {
              break;
            }
          }       
        } else {
          lastByte = b;
          b = '<';
        }
      }
    }
    
    return b;
  }

  @Override
  public void close() throws IOException {
    inputStream.close();
  }

}
