/*
 * IOException signalling malformed compressed input, such as a wrong GZIP magic number,
 * compression method, header CRC or trailer.
 */
package uk.gov.ralvavo.chris.utils.decompression;

import java.io.IOException;

public class InvalidCompressedFormatException extends IOException {

	private static final long serialVersionUID = 1L;

	InvalidCompressedFormatException(String s) {
		super(s);
	}

	InvalidCompressedFormatException(String s, Exception e) {
		super(s + " The nested exception was " + e);
	}
}
