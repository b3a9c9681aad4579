package uk.gov.ralvavo.chris.utils.expressway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import uk.gov.ralvavo.chris.ChRISBaseLogger;
import uk.gov.ralvavo.chris.utils.transform.AbstractTransformEngineProxy;
import uk.gov.ralvavo.chris.utils.transform.TransformEngineConfig;
import uk.gov.ralvavo.chris.utils.transform.TransformEngineProxyException;
import uk.gov.ralvavo.chris.utils.transform.TransformEngineResponse;

/**
 * The Class ExpresswayTransformEngineProxy.
 */
public class ExpresswayTransformEngineProxy extends AbstractTransformEngineProxy {

	/** The http URL connection. */
	private HttpURLConnection conn = null;
	
	/** The last content length. */
	private int lastContentLength = 0;
	
	/** The last return code. */
	private int lastReturnCode = 0;
	
	/** The response. */
	private TransformEngineResponse response = new TransformEngineResponse();
	
	/**  Protocol to use. */
	private static final String HTTP = "http";
	
	/**  Mechanism to post data. */
	private static final String POST = "POST";
	
	/**  Mime type. */
	private static final String CONTENT_HYPHEN_TYPE = "Content-Type";
	
	/**  Expressway keep alive. */
	private static final String KEEP_ALIVE = "Keep-Alive";
	
	/**  Expressway keep alive value. */
	private static final String TRUE = "true";
	
	/**  No caching of pages at all. */
	private static final String PRAGMA = "Pragma";
	
	/**  No caching of pages at all. */
	private static final String NO_CACHE = "no-cache";
	
	/**  No caching of pages at all. */
	private static final String CACHE_CONTROL = "Cache-Control";
	
	/**  No caching of pages at all. */
	private static final String EXPIRES = "Expires";
	
	/**  No caching of pages at all. */
	private static final String ZERO = "0";
	
	/** The Constant CONNECTION. */
	private static final String CONNECTION = "Connection";
	
	/** The Constant CLOSE. */
	private static final String CLOSE = "close";
	
	/** The Constant ACCEPT. */
	private static final String ACCEPT = "Accept";
	
	/** The Constant ALL_MEDIA_TYPES. */
	private static final String ALL_MEDIA_TYPES = "*/*";
	
	/** The Constant EXPRESSWAY_STYLESHEET. */
	private static final String EXPRESSWAY_STYLESHEET = "expressway-stylesheet";
	
	/** The Constant XML_STYLESHEET. */
	private static final String XML_STYLESHEET = "xml-stylesheet";
	
	/** The Constant XSL. */
	private static final String XSL = "xsl";
	
	/**  The mime type (string). */
	private static final String APPLICATION_XML = "application/xml";
		
	/**
	 * Instantiates a new Expressway transform engine.
	 *
	 * @param config the config
	 */
	public ExpresswayTransformEngineProxy(TransformEngineConfig config) {
		// Host, port, URI and chunking are read through getConfig() each time openConnection runs.
		super(config);
	}
	
	/**
	 * Get the last return code.
	 *
	 * @return the last return code
	 */
	@Override
	public int getLastReturnCode() {
		return lastReturnCode;
	}
	
	/**
	 * Opens the connection.
	 *
	 * @return the output stream
	 * @throws TransformEngineProxyException the Transform Engine proxy exception
	 */
	@Override
	public OutputStream openConnection() throws TransformEngineProxyException {
		// Passes a null style sheet, so none of the style sheet headers are sent.
		return openConnection(null);
	}
	
	/**
	 * Opens the connection with a style sheet to be used.
	 *
	 * @param styleSheet the style sheet
	 * @return the output stream
	 * @throws TransformEngineProxyException the Transform Engine proxy exception
	 */
	@Override
	public OutputStream openConnection(String styleSheet) throws TransformEngineProxyException {
		try {
			//Open the connection
			ChRISBaseLogger.info("Posting to " + getConfig().getHost() + ":" + getConfig().getPort() + getConfig().getUri());
			final URL url = new URL(HTTP, getConfig().getHost(), getConfig().getPort(), getConfig().getUri());
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod(POST);
			// Has to be set before getOutputStream, which HttpURLConnection otherwise refuses.
			conn.setDoOutput(true);
			conn.setRequestProperty(CONTENT_HYPHEN_TYPE, APPLICATION_XML);
			conn.setRequestProperty(KEEP_ALIVE, TRUE);
			//Make sure no caching of pages at all
			conn.setRequestProperty(PRAGMA, NO_CACHE);
			conn.setRequestProperty(CACHE_CONTROL, NO_CACHE);
			conn.setRequestProperty(EXPIRES, ZERO);
			conn.setRequestProperty(CONNECTION, CLOSE);
			conn.setRequestProperty(ACCEPT, ALL_MEDIA_TYPES);
			// Headers have to be in place before getOutputStream connects; this relies on conn
			// being assigned above.
			setStyleSheet(styleSheet);
			conn.setUseCaches(false);
			//Allow input for the return
			conn.setDoInput(true);
			//If the chunking configuration is on, set to chunking mode
			if (getConfig().isHttpChunkingEnabled()) {
				// 0 takes the default chunk size. Without chunking, the body is buffered in full
				// until the response is read, so Content-Length can be set.
				conn.setChunkedStreamingMode(0);
			}
			//Open the output stream
			return conn.getOutputStream();
		} catch (UnknownHostException e) {
			// Caught before the broader IOException so that a failed host lookup gets its own
			// message.
			throw new TransformEngineProxyException("Unable to find the host.  Settings are :" + this.toString(), e);
		} catch (IOException e) {
			throw new TransformEngineProxyException("There has been an IO Exception.  Settings are :" + this.toString(), e);
		}
	}
	
	/**
	 * Once posted pick up the response.
	 *
	 * @return the input stream
	 * @throws TransformEngineProxyException the Transform Engine proxy exception
	 */
	@Override
	public InputStream finishedPosting() throws TransformEngineProxyException {
		ChRISBaseLogger.debug("Finished posting - Waiting for reply");
		try {
			//Ensure all data has been flushed down the output stream
			//and read the response for errors reasons
			int code = conn.getResponseCode();
	        String message = conn.getResponseMessage();
	        // Stored before any check, so getResponse holds the code and message even when this
	        // method throws.
	        lastReturnCode = code;
	        response.setCode(code);
	        response.setMessage(message);
	        // getContentLength gives -1 when the header is absent, and the check below rejects
	        // that along with 0.
	        lastContentLength = conn.getContentLength();
	        
	        //Check for a non 200 response
	        if (code != HttpURLConnection.HTTP_OK) {
	        	// Only exactly 200 is accepted; any other code throws after logging.
	        	ChRISBaseLogger.info("Expressway returned a non 200 response [" + code + "] [" + conn.getResponseMessage() + "]");
		        throw new TransformEngineProxyException("Expressway Error - Response code from expressway was " + code + " " + conn.getResponseMessage());
	        }
	        
	        //Check the content length specified in the response 
	        if (lastContentLength < 1) {
	        	ChRISBaseLogger.info("The content length is not valid for a transform (Zero Length)");
	        	throw new TransformEngineProxyException("The content length is not valid for a transform (Zero Length)");
	        }

	        //Return an input stream from the response
	        return conn.getInputStream();
		} catch (SocketException se) {									
			// SocketException is a subtype of IOException, so this catch has to come first.
			throw new TransformEngineProxyException("There has been a socket exception", se);  
		} catch (IOException e) {
			throw new TransformEngineProxyException("There has been an IO exception sending the data", e);
		} finally {
			// Logged on both the normal and the exception path.
			ChRISBaseLogger.debug("Finished posting - Reply received");
		}
	}
	
	/**
	 * Get the last content length.
	 *
	 * @return the last content length
	 */
	@Override
	public int getLastContentLength() {
		return this.lastContentLength;
	}

	/**
	 * Get the response for this transformation (includes return code and message).
	 *
	 * @return the response
	 */
	@Override
	public TransformEngineResponse getResponse() {
		return this.response;
	}
	
	/**
	 * Close the connection.
	 */
	@Override
	public void closeConnection() {
		// Safe to call before openConnection, since conn is then still null.
		if (conn != null) {
			conn.disconnect();
		}
	}
	
	/**
	 * Sets the style sheet for use in http header to transform XML in Expressway.
	 *
	 * @param styleSheet the Expressway style sheet
	 */
	protected void setStyleSheet(String styleSheet) {
		// With a null style sheet no header is added. Otherwise all three header names carry the
		// same value.
		if (styleSheet != null) {
			//Set the style sheet against all of the tags that the Expressway recognises
			conn.setRequestProperty(EXPRESSWAY_STYLESHEET, styleSheet);
			conn.setRequestProperty(XML_STYLESHEET, styleSheet);
			conn.setRequestProperty(XSL, styleSheet);
		}
	}
	
	/**
	 * Provide a meaningful configuration string.
	 *
	 * @return the string
	 */
	public String toString() {
		// Reports only host, port and URI; it is used in the openConnection error messages.
		StringBuffer config = new StringBuffer();
		config.append("Host: ").append(getConfig().getHost()).append("\n");
		config.append("Port: ").append(getConfig().getPort()).append("\n");
		config.append("URI: ").append(getConfig().getUri()).append("\n");
		return config.toString();
	}

}
