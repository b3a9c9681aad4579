package uk.gov.ralvavo.chris.utils.jdbc;

import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;

/**
 * A helper class for reading and writing the contents of a Clob through
 * character streams.
 */
public class CLOBHelper {
	/**
	 * This method gets a writer for manipulation of contents, starting at the
	 * first character of the clob.
	 * 
	 * @param pClob
	 *            Clob A Clob manipulate
	 * 
	 * @return writer to write data to the clob
	 * 
	 * @exception JDBCException
	 *                if the writer could not be obtained
	 */
	public static Writer getWriter(final Clob pClob)
			throws JDBCException {
		try {
			// setCharacterStream takes a 1-based position, so 1 writes from the first character of
			// the clob onward.
			return pClob.setCharacterStream(1);
		} catch (Exception ex) {
			// The message lists the interfaces the clob's runtime class implements, to show which
			// driver implementation failed.
			throw new JDBCException("Problem getting writer from clob\n" + logInterfaces(pClob),
					ex);
		}
	}

	/**
	 * This method gets a reader for manipulation of contents.
	 * 
	 * @param pClob
	 *            Clob A Clob manipulate
	 * 
	 * @return Reader to read out the input stream from clob
	 * 
	 * @exception JDBCException
	 *                if errors found
	 */
	public static Reader getReader(final Clob pClob)
			throws JDBCException {
		// A null clob is reported as a JDBCException rather than surfacing as a
		// NullPointerException.
		if (pClob != null) {
			try {
				return pClob.getCharacterStream();
			} catch (Exception ex) {
				throw new JDBCException("Could not get reader from clob", ex);
			}
		} else {
			throw new JDBCException("Clob is null.  This is bad");
		}
	}

	/**
	 * Method which prints out all the interfaces of an object The printed out
	 * results are returned as a String
	 * 
	 * @param pObject
	 *            Object The object to fetch & log the interfaces for
	 * 
	 * @return since this method is used solely for logging, and not for
	 *         processing, returns the values as a String (to avoid passing the
	 *         results out as arrays etc.)
	 */
	private static String logInterfaces(Object pObject)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Object interfaces\n");
		if (pObject == null) return sb.append("none, the object is null\n").toString();
		// Only interfaces declared directly by the runtime class are listed. Inherited ones are
		// left out.
		Class cls = pObject.getClass();
		Class[] impls=cls.getInterfaces();
		for(int i=0; i<impls.length; i++)
		{
			sb.append("Implments : ").append(impls[i].getName()).append("\n");
		}
		return sb.toString();
	}
}
