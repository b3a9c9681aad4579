package uk.gov.ralvavo.chris.utils.logging;

/**
 *
 *	Interface that provides an object the ability to add a trace
 *	to trace information
 */
public interface IAddTrace {

	/** Add a trace **/
	void addTrace(String trace);
	/** Returns the undecorated exception **/
	Throwable getOriginalUndecoratedException();

}
