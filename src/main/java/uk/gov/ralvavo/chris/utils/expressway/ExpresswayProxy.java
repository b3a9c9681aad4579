package uk.gov.ralvavo.chris.utils.expressway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import uk.gov.ralvavo.chris.ChRISBaseLogger;

/**
 * Posts XML to the configured host over HTTP. One instance holds one connection: openConnection,
 * write to the stream, finishedPosting, then closeConnection. A second openConnection replaces the
 * held connection.
 */
public class ExpresswayProxy {

	/** The HTTP configuration. */
	private ExpresswayConfig config = null;
	
	/** The http URL connection. */
	private HttpURLConnection conn = null;
	
	/** The last content length. */
	private int lastContentLength = 0;
	
	/** The last return code. */
	private int lastReturnCode = 0;
	
	/** The response. */
	private ExpresswayResponse response = new ExpresswayResponse();
	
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
	 * The Class ExpresswayProxyException.
	 */
	public class ExpresswayProxyException extends Exception {
		
		/** SUID. */
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new expressway proxy exception with String.
		 *
		 * @param message the message
		 */
		protected ExpresswayProxyException(String message) {
			// This is a non-static inner class, so each exception holds a reference to the proxy
			// that made it.
			super(message);
		}
		
		/**
		 * Instantiates a new expressway proxy exception with String and Throwable.
		 *
		 * @param message the message
		 * @param p the p
		 */
		protected ExpresswayProxyException(String message, Throwable p) {
			super(message, p);
		}
	}
	
	/**
	 * Instantiates a new Expressway connection.
	 *
	 * @param config the config
	 */
	public ExpresswayProxy(ExpresswayConfig config) {
		this.config = config;
	}
	
	/**
	 * Get the configuration item.
	 *
	 * @return the config
	 */
	public ExpresswayConfig getConfig() {
		return this.config;
	}
	
	/**
	 * Get the last return code.
	 *
	 * @return the last return code
	 */
	public int getLastReturnCode() {
		return lastReturnCode;
	}
	
	/**
	 * Opens the connection.
	 *
	 * @return the output stream
	 * @throws ExpresswayProxyException the Expressway proxy exception
	 */
	public OutputStream openConnection() throws ExpresswayProxyException {
		// The same as a null style sheet, which sends none of the style sheet headers.
		return openConnection(null);
	}
	
	/**
	 * Opens the connection with a style sheet to be used.
	 *
	 * @param styleSheet the style sheet
	 * @return the output stream
	 * @throws ExpresswayProxyException the Expressway proxy exception
	 */
	public OutputStream openConnection(String styleSheet) throws ExpresswayProxyException{
		try {
			//Open the connection
			ChRISBaseLogger.info("Posting to " + config.getExpresswayIP() + ":" + config.getExpresswayPort() + config.getUri());
			final URL url = new URL(HTTP, config.getExpresswayIP(), config.getExpresswayPort(), config.getUri());
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod(POST);
			// Output has to be enabled before getOutputStream is called, or HttpURLConnection
			// refuses to give a stream.
			conn.setDoOutput(true);
			conn.setRequestProperty(CONTENT_HYPHEN_TYPE, APPLICATION_XML);
			conn.setRequestProperty(KEEP_ALIVE, TRUE);
			//Make sure no caching of pages at all
			conn.setRequestProperty(PRAGMA, NO_CACHE);
			conn.setRequestProperty(CACHE_CONTROL, NO_CACHE);
			conn.setRequestProperty(EXPIRES, ZERO);
			conn.setRequestProperty(CONNECTION, CLOSE);
			conn.setRequestProperty(ACCEPT, ALL_MEDIA_TYPES);
			// Every header has to be set before getOutputStream connects; setStyleSheet uses the
			// conn assigned above.
			setStyleSheet(styleSheet);
			conn.setUseCaches(false);
			//Allow input for the return
			conn.setDoInput(true);
			//If the chunking configuration is on, set to chunking mode
			if (config.isHttpChunkingEnabled()) {
				// A chunk length of 0 takes the library's default size. Without it, the whole body
				// is held in memory until the response is asked for, so that Content-Length can be
				// sent.
				conn.setChunkedStreamingMode(0);
			}
			//Open the output stream
			return conn.getOutputStream();
		} catch (UnknownHostException e) {
			// UnknownHostException is a subtype of IOException, so it has to be caught first to
			// get its own message.
			throw new ExpresswayProxyException("Unable to find the host.  Settings are :" + this.toString(), e);
		} catch (IOException e) {
			throw new ExpresswayProxyException("There has been an IO Exception.  Settings are :" + this.toString(), e);
		}
	}
	
	/**
	 * Once posted pick up the response.
	 *
	 * @return the input stream
	 * @throws ExpresswayProxyException the Expressway proxy exception
	 */
	public InputStream finishedPosting() throws ExpresswayProxyException {
		ChRISBaseLogger.debug("Finished posting - Waiting for reply");
		try {
			//Ensure all data has been flushed down the output stream
			//and read the response for errors reasons
			int code = conn.getResponseCode();
	        String message = conn.getResponseMessage();
	        // Code and message are stored before any check, so getResponse still reports them when
	        // this method throws.
	        lastReturnCode = code;
	        response.setCode(code);
	        response.setMessage(message);
	        // -1 means the reply had no Content-Length header, as with a chunked reply. The check
	        // below rejects that as well as an empty body.
	        lastContentLength = conn.getContentLength();
	        
	        //Check for a non 200 response
	        if (code != HttpURLConnection.HTTP_OK) {
	        	// Only exactly 200 passes; any other 2xx or 3xx code fails as well.
	        	ChRISBaseLogger.info("Expressway returned a non 200 response [" + code + "] [" + conn.getResponseMessage() + "]");
		        throw new ExpresswayProxyException("Expressway Error - Response code from expressway was " + code + " " + conn.getResponseMessage());
	        }
	        
	        //Check the content length specified in the response 
	        if (lastContentLength < 1) {
	        	ChRISBaseLogger.info("The content length is not valid for a transform (Zero Length)");
	        	throw new ExpresswayProxyException("The content length is not valid for a transform (Zero Length)");
	        }
	        
			//Return an input stream from the response
	        return conn.getInputStream();
		} catch (SocketException se) {
			// Caught before its supertype IOException so that a socket failure gets its own
			// message.
			throw new ExpresswayProxyException("There has been a socket exception", se);   
		} catch (IOException e) {
			throw new ExpresswayProxyException("There has been an IO exception sending the data", e);
		} finally {
			// Runs on every path, so this line is logged even when an exception has been thrown.
			ChRISBaseLogger.debug("Finished posting - Reply received");
		}
	}
	
	/**
	 * Get the last content length.
	 *
	 * @return the last content length
	 */
	public int getLastContentLength() {
		return lastContentLength;
	}

	/**
	 * Get the content response (includes return code and message).
	 *
	 * @return the response
	 */
	public ExpresswayResponse getResponse() {
		return response;
	}
	
	/**
	 * Close the connection.
	 */
	public void closeConnection() {
		if (conn != null) {
			// Does nothing if openConnection was never called, because conn is still null.
			conn.disconnect();
		}
	}
	
	/**
	 * Sets the style sheet for use in http header to transform XML in Expressway.
	 *
	 * @param styleSheet the Expressway style sheet
	 */
	protected void setStyleSheet(String styleSheet) {
		// A null style sheet sends none of these headers. Otherwise the same value goes in all
		// three.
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
		// This local name hides the field, so the settings are read through this.config.
		StringBuffer config = new StringBuffer();
		config.append("IP: ").append(this.config.getExpresswayIP()).append("\n");
		config.append("Port: ").append(this.config.getExpresswayPort()).append("\n");
		config.append("URI: ").append(this.config.getUri()).append("\n");
		return config.toString();
	}

}
