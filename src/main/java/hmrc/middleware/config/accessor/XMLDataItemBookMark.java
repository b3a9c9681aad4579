package hmrc.middleware.config.accessor;

import org.apache.xmlbeans.XmlCursor;

/**
 * Class that implements the bookmark used by XMLDataItem to mark a cursor
 * position.
 * 
 */
public class XMLDataItemBookMark extends XmlCursor.XmlBookmark {
	/**
	 * Overridden method that is required to generate the keys for the cursor.
	 * In this case the key is the bookmark itself.
	 */
	public Object getKey() {
		// Returning itself makes every instance a distinct key, so no two bookmarks share one.
		return this;
	}
}
