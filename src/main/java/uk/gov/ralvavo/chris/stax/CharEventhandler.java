/*
 * Adapts the text of the stream reader's current event to a Reader, copying chunks from an
 * advancing offset until a short copy marks it exhausted.
 */
package uk.gov.ralvavo.chris.stax;

import java.io.IOException;
import java.io.Reader;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Exposes the text of the current event of an XMLStreamReader as a Reader.
 */
public class CharEventhandler extends Reader {

	private XMLStreamReader reader;
	private int sourceStart = 0;
	private boolean exhausted = false;

	public CharEventhandler(XMLStreamReader xmlr) {
		this.reader = xmlr;
	}

	@Override
	public void close() throws IOException {

	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (!exhausted) {
			int copied;
			try {
				copied = reader.getTextCharacters(sourceStart, cbuf, off, len);
				// The offset advances by the requested length, not the copied count; e.g. 10
				// characters read with len 8 copy 8, then 2 (setting exhausted), then later reads
				// return -1.
				sourceStart += len;
			} catch (XMLStreamException e) {
				throw new RuntimeException(
						"XMLStream exception occured while fetching data", e);
			}
			if (copied < len) {
				exhausted = true;
			}
			return copied;
		}else{
			return -1;
		}

	}

}
