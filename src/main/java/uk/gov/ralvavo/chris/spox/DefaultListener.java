/*
 * A Listener whose callbacks all do nothing, so a subclass overrides only the events it needs.
 * getNameSpace and getXPaths return null, and getResults, which Listener does not declare, throws
 * UnsupportedOperationException.
 */
package uk.gov.ralvavo.chris.spox;

import uk.gov.ralvavo.chris.spox.xml.Attribute;

/**
 * A default listener that ignores all events.
 */
public class DefaultListener implements Listener{
	
	@Override
	public String getNameSpace() throws SPOXException {
		return null;
	}	

	@Override
	public void characterDataFound(char[] data, int size)
			throws SPOXException {
	}

	@Override 
	public void commentFound(char[] data, int start, int length) {
	}

	@Override
	public void documentFinished() throws SPOXException {
	}

	@Override
	public void documentStarted() throws SPOXException {
	}

	@Override
	public void endElementFound(String node) throws SPOXException {
	}

	@Override
	public void startElementFound( String node, Attribute... attributes ) 
	throws SPOXException {
	}

	@Override
	public void xpathFinished() throws SPOXException {
	}

	@Override
	public void xpathFound(String path) throws SPOXException {
	}

	@Override
	public String[] getXPaths() throws SPOXException {
		// XMLHandler.processListeners hands this null to XPathMonitor.addXpath unchanged, so a
		// subclass registered with XMLHandler supplies its own paths here.
		return null;
	}

	@Override
	public void nameSpaceFinished() throws SPOXException {
	}

	@Override
	public void nameSpaceFound() throws SPOXException {
	}

	@Override
	public void reset() throws SPOXException {
	}

	public Object getResults() {
		// Every call on the base class throws, so a subclass that reports results has to override
		// this.
		throw new UnsupportedOperationException( "No default implementation" );
	}
}
