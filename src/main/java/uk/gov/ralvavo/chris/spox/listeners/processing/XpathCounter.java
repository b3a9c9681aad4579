package uk.gov.ralvavo.chris.spox.listeners.processing;

public class XpathCounter implements Reporter {

	private int occurence;
	private String xpath;
	private boolean anythingToreport;

	@Override
	public void consume(String obj) {
		// Only the first consumed value is kept as the xpath; later calls just add to the count.
		if (xpath == null) {
			this.xpath = obj;
		}
		this.anythingToreport = true;
		this.occurence++;
	}

	@Override
	public Object getCollected() {
		return Integer.valueOf(occurence);
	}

	@Override
	public String getConsumed() {
		return xpath;
	}

	@Override
	public void reset() {
		this.occurence = 0;
		this.anythingToreport = false;
	}

	@Override
	public boolean hasAnythingToreport() {
		return anythingToreport;
	}

}
