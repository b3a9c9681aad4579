package uk.gov.ralvavo.chris.utils.jdbc;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;

/**
 * A helper class for reading and writing the contents of a Blob through
 * streams.
 */
public class BLOBHelper {

	/**
	 * This method gets an output stream for manipulation of contents,
	 * starting at the first byte of the blob.
	 * 
	 * @param pBlob
	 *            BLOB A Blob manipulate
	 * 
	 * @return OutputStream to write data to the blob
	 * 
	 * @exception JDBCException
	 *                if the stream could not be obtained
	 */
	public static OutputStream getOutputStream(final Blob pBlob)
			throws JDBCException {
		// setBinaryStream takes a 1-based position, so 1 writes from the first byte of the blob
		// onward.
		try {
			return pBlob.setBinaryStream(1);
		} catch (Exception ex) {
			// The message lists the interfaces the blob's runtime class implements, to show which
			// driver implementation failed.
			throw new JDBCException("Problem getting output stream from blob\n" + logInterfaces(pBlob),
					ex);
		}
	}

	/**
	 * This method gets an input stream for manipulation of contents.
	 * 
	 * @param pBlob
	 *            BLOB A Blob manipulate
	 * 
	 * @return InputStream to read out the input stream from blob
	 * 
	 * @exception JDBCException
	 *                if the blob is null or the stream could not be obtained
	 */
	public static InputStream getInputStream(final Blob pBlob)
			throws JDBCException {
		// A null blob is reported as a JDBCException rather than surfacing as a
		// NullPointerException.
		if (pBlob != null) {
			try {
				return pBlob.getBinaryStream();
			} catch (Exception ex) {
				throw new JDBCException("Could not get input stream from blob", ex);
			}
		} else {
			throw new JDBCException("Blob is null.  This is bad");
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
		// getInterfaces returns only the interfaces declared directly by the runtime class. Those
		// inherited from superclasses are not listed.
		Class cls = pObject.getClass();
		Class[] impls=cls.getInterfaces();
		for(int i=0; i<impls.length; i++)
		{
			sb.append("Implments : ").append(impls[i].getName()).append("\n");
		}
		return sb.toString();
	}
}
