/*
 * A condition that callers poll through fired().
 */
package uk.gov.ralvavo.chris.utils.trigger;

public interface ITrigger {
	boolean fired();
}
