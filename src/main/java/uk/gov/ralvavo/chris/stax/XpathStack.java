/*
 * Builds the current path by appending and trimming string segments, and removes each segment by
 * recomputing its length from the names passed in, so every pop must get the exact strings that
 * were pushed.
 */
package uk.gov.ralvavo.chris.stax;

/**
 * Keeps the current element path as a slash separated string.
 */
public class XpathStack {

	private StringBuffer sb = new StringBuffer();

	private int fallBackTo;

	public String push(String val) {
		sb.append("/");
		sb.append(val);
		fallBackTo = sb.length() - (val.length() + 1);
		return sb.toString();
	}

	public String pushAttributeName(String val) {
		sb.append("/@");
		sb.append(val);
		fallBackTo = sb.length() - (val.length() + 1);
		return sb.toString();
	}

	public String pushAttributeValue(String val) {
		sb.append("=");
		sb.append(val);
		fallBackTo = sb.length() - (val.length() + 1);
		return sb.toString();
	}

	public synchronized void pop(String item) {
		fallBackTo = sb.length() - (item.length() + 1);
		if (sb.length() > 1) {
			sb.delete(fallBackTo, sb.length());
		}
	}

	public synchronized void popAttribute(String name, String val) {
		// Removes the name and value lengths plus three for "/@" and "=": "/a/@id=5" with
		// ("id","5") loses 6 characters, giving "/a".
		fallBackTo = sb.length() - (name.length() + val.length() + 3);
		if (sb.length() > 1) {
			sb.delete(fallBackTo, sb.length());
		}
	}

	public String getCurrentXpath() {
		return sb.length() > 0 ? sb.toString() : null;
	}

}
