/*
 * Fires when a file's last-modified time differs from the one last seen, starting from the value
 * read at construction.
 */
package uk.gov.ralvavo.chris.utils.trigger;

import java.io.File;

public class PropertyFileTrigger implements ITrigger {

	private long lastUpdatedTimestamp;
	private final File file;

	public PropertyFileTrigger(final File file) throws IllegalArgumentException {
		if (file == null)
			throw new IllegalArgumentException("File was null");
		this.file = file;
		lastUpdatedTimestamp = file.lastModified();
	}

	@Override
	public boolean fired() {
		final long timeStamp = file.lastModified();
		// Any change counts, including a drop to 0 when the file disappears.
		if (this.lastUpdatedTimestamp != timeStamp) {
			this.lastUpdatedTimestamp = timeStamp;
			return true;
		} else
			return false;
	}
}
