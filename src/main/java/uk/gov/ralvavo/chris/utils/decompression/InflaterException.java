/*
 * IOException whose message embeds the nested exception's text; the cause itself is not attached.
 */
package uk.gov.ralvavo.chris.utils.decompression;

import java.io.IOException;

public class InflaterException extends IOException {

	private static final long serialVersionUID = 1L;

	InflaterException(String s) {
		super(s);
	}

	InflaterException(String s, Exception e) {
		super(s + " The nested exception was " + e);
	}
}
