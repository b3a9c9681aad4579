package hmrc.middleware.config.accessor;

import java.util.ArrayList;

import org.apache.xmlbeans.XmlCursor;

/**
 * This class implements the tree item that represents a branch of the XML
 * document. This class also wraps an Apache XmlBeans XmlCursors in order to
 * abstract this mechanism from the tree.
 * 
 */
public class XMLDataItem {
	private XmlCursor cursor;
	/**
	 * Marks this item's element; every query starts a new cursor from here, so queries always
	 * begin at this element.
	 */
	private XMLDataItemBookMark bookmark = new XMLDataItemBookMark();

	/**
	 * Creates a new XMLDataItem.
	 * 
	 * @param cursor
	 *            the cursor in which this data Item is based on.
	 */
	XMLDataItem(XmlCursor cursor) {
		this.cursor = cursor;
		this.cursor.setBookmark(bookmark);
	}

	/**
	 * Used to query and restrict the contents of a XMLDataItem. This returns an
	 * Data Item array for all the requested data.
	 * 
	 * @param xpath
	 *            the xpath query to execute.
	 * @return A XML data item array of all matching elements.
	 */
	public XMLDataItem[] getXPath(String xpath) {
		// A new cursor per query, disposed at the end, keeps this item's own cursor where it is.
		XmlCursor rootCursor = this.bookmark.createCursor();
		// The path is evaluated relative to this item's element.
		rootCursor.selectPath(xpath);
		ArrayList<XMLDataItem> items = new ArrayList<XMLDataItem>();
		while (rootCursor.toNextSelection()) {
			XMLDataItemBookMark bookmark = new XMLDataItemBookMark();
			rootCursor.setBookmark(bookmark);
			XmlCursor childCursor = bookmark.createCursor();
			XMLDataItem item = new XMLDataItem(childCursor);
			items.add(item);
		}
		rootCursor.dispose();
		return items.toArray(new XMLDataItem[items.size()]);
	}

	/**
	 * Get all the XMLDataItem that are directly descended from the XMLDataItem
	 * on this namespace.
	 * 
	 * @param namespace
	 *            the namespace to filter on.
	 * @return A list of Data Items that are children of this Data Item on the
	 *         namespace.
	 */
	public XMLDataItem[] getNamespace(String namespace) {
		// select the topmost elements of the namespace below this item.
		String query = ".//*[(namespace-uri()='" + namespace
				+ "') and ((namespace-uri(parent::node())!='" + namespace
				+ "'))]";
		// Same topmost-in-namespace query as Factory.getNamespace, but rooted at this element.
		XmlCursor rootCursor = this.bookmark.createCursor();
		rootCursor.selectPath(query);
		// generate the array of XMLDataItems
		ArrayList<XMLDataItem> items = new ArrayList<XMLDataItem>();
		while (rootCursor.toNextSelection()) {
			XMLDataItemBookMark bookmark = new XMLDataItemBookMark();
			rootCursor.setBookmark(bookmark);
			XmlCursor childCursor = bookmark.createCursor();
			XMLDataItem item = new XMLDataItem(childCursor);
			items.add(item);
		}
		rootCursor.dispose();
		return items.toArray(new XMLDataItem[items.size()]);
	}

	/**
	 * This returns the elements text value. Any whitespace will be trimmed.
	 * 
	 * @return the element text value.
	 */
	public String getValue() {
		// Leading and trailing whitespace is removed; inner whitespace is kept.
		return cursor.getTextValue().trim();
	}

	/**
	 * This returns the cursors XML data as a string.
	 */
	public String getXMLData() {
		return cursor.xmlText();
	}

	/**
	 * This method is required to release the resources associated with this
	 * class. As this wraps a Apache XmlBeans cursor; failure to do this will
	 * cause memory leaks to occur.
	 */
	public void releaseResources() {
		// Only this item's cursor is disposed; items returned by its queries hold their own
		// cursors and need their own release.
		cursor.dispose();
	}

	/**
	 * Returns the string value for the xml data.
	 */
	@Override
	public String toString() {
		return cursor.xmlText();
	}
}
