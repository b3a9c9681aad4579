package uk.gov.ralvavo.chris.utils.events;

/**
 * The Class EndElementEvent: marks the end of the element most recently started.
 */
public class EndElementEvent {
}
