/*
 * Counts consumed values and remembers the first one as its consumed string.
 */
package uk.gov.ralvavo.chris.spox.listeners.processing;

public class XpathCounter implements Reporter {

	private int occurrence;
	private String xpath;
	private boolean anythingToreport;

	@Override
	public void consume(String obj) {
		if (xpath == null) {
			this.xpath = obj;
		}
		this.anythingToreport = true;
		this.occurrence++;
	}

	@Override
	public Object getCollected() {
		return Integer.valueOf(occurrence);
	}

	@Override
	public String getConsumed() {
		return xpath;
	}

	@Override
	public void reset() {
		// The stored first value is kept across reset, so later consume calls do not replace it.
		this.occurrence = 0;
		this.anythingToreport = false;
	}

	@Override
	public boolean hasAnythingToreport() {
		return anythingToreport;
	}

}
