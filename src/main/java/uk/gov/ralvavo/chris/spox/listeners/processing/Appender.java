/*
 * Callback contract that writes output through an XMLBuilder using a Reporter.
 */
package uk.gov.ralvavo.chris.spox.listeners.processing;

import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public interface Appender {

	void append(XMLBuilder builder, Reporter reporter);

}
