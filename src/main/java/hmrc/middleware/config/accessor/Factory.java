package hmrc.middleware.config.accessor;

import hmrc.middleware.config.file.XMLFileController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Factory class for obtaining a series of XMLDataItems based on a supplied
 * namespace.
 */
public class Factory {
	/**
	 * Get all the XMLDataItems that are directly descended from the XMLDataItem
	 * on this namespace.
	 * 
	 * @param namespace
	 *            the namespace to filter on.
	 * @return an array of all of the Data Items that are children of this Data
	 *         Item on the namespace.
	 */
	public static XMLDataItem[] getNamespace(String namespace) {
		// The stream reads the array the controller holds at this moment; a reload assigns a new
		// array to the field and does not change a stream already handed out.
		InputStream xmlData = XMLFileController.getController().getXMLData();
		XMLDataItem[] items = getNamespace(xmlData, namespace);
		// A failed close is only printed, because the items are already built and are still
		// returned.
		try {
			xmlData.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Get all the XMLDataItem that are directly descended from the XMLDataItem
	 * on this namespace, on the passed in stream.
	 * 
	 * @param namespace
	 *            the namespace to filter on.
	 * @return an array of all of the Data Items that are children of this Data
	 *         Item on the namespace.
	 */
	public static XMLDataItem[] getNamespace(InputStream xmlData,
			String namespace) {
		// parse the stream
		XmlObject xmlObject;
		try {
			xmlObject = XmlObject.Factory.parse(xmlData);
		} catch (XmlException e) {
			throw new MiddlewareAccessorException(
					"Could not process the data returned from the controller",
					e);
		} catch (IOException e) {
			throw new MiddlewareAccessorException(
					"Could not process the data returned from the controller",
					e);
		}

		// now get the namespace from the config wrapper.
		String query = ".//*[(namespace-uri()='" + namespace
				+ "') and ((namespace-uri(parent::node())!='" + namespace
				+ "'))]";
		// The query matches elements in the namespace whose parent is outside it, at any depth, so
		// only the topmost element of each nested run is returned.
		XmlCursor cursor = xmlObject.newCursor();
		cursor.selectPath(query);
		// generate the array of XMLDataItems
		ArrayList<XMLDataItem> items = new ArrayList<XMLDataItem>();
		while (cursor.toNextSelection()) {
			// Each match gets its own bookmark and cursor, so the item stays on its element after
			// this cursor moves on and is disposed.
			XMLDataItemBookMark bookmark = new XMLDataItemBookMark();
			cursor.setBookmark(bookmark);
			XmlCursor childCursor = bookmark.createCursor();
			XMLDataItem item = new XMLDataItem(childCursor);
			items.add(item);
		}
		cursor.dispose();
		// Returns an empty array, not null, when nothing matches.
		return items.toArray(new XMLDataItem[items.size()]);
	}
}
