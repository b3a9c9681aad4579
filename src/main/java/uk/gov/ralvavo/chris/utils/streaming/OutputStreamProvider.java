/*
 * Callers obtain a destination OutputStream through provideDestination.
 */
package uk.gov.ralvavo.chris.utils.streaming;

import java.io.OutputStream;

public interface OutputStreamProvider {
	public OutputStream provideDestination();
}
