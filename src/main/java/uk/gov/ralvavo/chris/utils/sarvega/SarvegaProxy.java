/*
 * Posts an XML document over HTTP to the host, port and path held in a SarvegaConfig and hands
 * back the reply stream. A caller first calls openConnection, which sets up a POST
 * HttpURLConnection, adds any style sheet headers and returns the request body stream to write
 * into. Next comes finishedPosting, which reads the status, records it in lastReturnCode and the
 * shared SarvegaResponse, and returns the reply body only for a 200 with a positive length.
 * closeConnection ends the exchange, and since the connection and results are instance fields, one
 * proxy handles one exchange at a time.
 */
package uk.gov.ralvavo.chris.utils.sarvega;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import uk.gov.ralvavo.chris.ChRISBaseLogger;

public class SarvegaProxy {

	private SarvegaConfig config = null;
	private HttpURLConnection conn = null;
	/**
	 * Set from the reply's Content-Length header in finishedPosting; stays 0 until then.
	 */
	private int lastContentLength = 0;
	private int lastReturnCode = 0;
	/**
	 * One object reused for every reply: finishedPosting overwrites its code and message, so
	 * getResponse always returns this same instance.
	 */
	private SarvegaResponse response = new SarvegaResponse();

	private static final String HTTP = "http";
	private static final String POST = "POST";
	private static final String CONTENT_HYPHEN_TYPE = "Content-Type";
	private static final String KEEP_ALIVE = "Keep-Alive";
	private static final String TRUE = "true";
	private static final String PRAGMA = "Pragma";
	private static final String NO_CACHE = "no-cache";
	private static final String CACHE_CONTROL = "Cache-Control";
	private static final String EXPIRES = "Expires";
	private static final String ZERO = "0";
	private static final String CONNECTION = "Connection";
	private static final String CLOSE = "close";
	private static final String ACCEPT = "Accept";
	private static final String ALL_MEDIA_TYPES = "*/*";
	private static final String SARVEGA_STYLESHEET = "sarvega-stylesheet";
	private static final String XML_STYLESHEET = "xml-stylesheet";
	private static final String XSL = "xsl";
	private static final String APPLICATION_XML = "application/xml";

	public SarvegaProxy(SarvegaConfig config) {
		this.config = config;
	}

	public SarvegaConfig getConfig() {
		return config;

	}

	public int getLastReturnCode() {
		return lastReturnCode;
	}

	public OutputStream openConnection() throws SarvegaProxyException {
		return openConnection(null); // default style sheet is null
	}

	public OutputStream openConnection(String styleSheet) throws SarvegaProxyException {
		try {
			ChRISBaseLogger.info("Posting to " + config.getSarvegaIP()
					+ ":" + config.getSarvegaPort()
					+ config.getUri());
			URL url = new URL(HTTP, config.getSarvegaIP(), config
					.getSarvegaPort(), config.getUri());
			// No network traffic happens yet; every request property and the streaming mode below
			// must be set before getOutputStream connects, or HttpURLConnection rejects them.
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod(POST);
			conn.setDoOutput(true);
			conn.setRequestProperty(CONTENT_HYPHEN_TYPE, APPLICATION_XML);

			// Setting up headers to close connection after send.
			conn.setRequestProperty(KEEP_ALIVE, TRUE);
			conn.setRequestProperty(PRAGMA, NO_CACHE);
			conn.setRequestProperty(CACHE_CONTROL, NO_CACHE);
			conn.setRequestProperty(EXPIRES, ZERO);
			conn.setRequestProperty(CONNECTION, CLOSE);
			conn.setRequestProperty(ACCEPT, ALL_MEDIA_TYPES);
			setStyleSheet(styleSheet);
		

			conn.setUseCaches(false);
			conn.setDoInput(true);

			if (config.isHttpChunkingEnabled()) {
				// A chunk length of 0 asks for the default chunk size, so the body is streamed
				// without a known length instead of being buffered.
				conn.setChunkedStreamingMode(0);
			}
			return conn.getOutputStream();
		} catch (UnknownHostException uhe) {
			throw new SarvegaProxyException("Unable to find the host.  Settings are :" + toString(), uhe);
		} catch (IOException ioe) {
			throw new SarvegaProxyException("There has been an IO Exception.  Settings are :" + toString(), ioe);
		}
	}

	/**
	 * Requires openConnection to have run first, since conn is only assigned there;
	 * getResponseCode completes the request if needed and waits for the reply.
	 */
	public InputStream finishedPosting() throws SarvegaProxyException {
		ChRISBaseLogger.debug("Finished posting - Waiting for reply");
		try {
			int code = conn.getResponseCode();
			String message = conn.getResponseMessage();
			lastReturnCode = code;
			// Code and message are recorded before the checks below, so callers can read them
			// through getResponse even when an exception follows.
			response.setCode(code);
			response.setMessage(message);
			lastContentLength = conn.getContentLength();
			if (code != HttpURLConnection.HTTP_OK) {
				ChRISBaseLogger.info("Sarvega returned a non 200 response [" + code + "] [" + conn.getResponseMessage() + "]");
				throw new SarvegaProxyException(
						"Sarvega Error - Response code from sarvega was " + code + " " + conn.getResponseMessage());
			}

			// getContentLength returns -1 when the header is absent, so a reply with no length
			// header is rejected as well as an empty one; a length of 1 passes.
			if (lastContentLength < 1) {
				ChRISBaseLogger.info("The content length is not valid for a transform (Zero Length)");
				throw new SarvegaProxyException("The content length is not valid for a transform (Zero Length)");
			}
			return conn.getInputStream();
		} catch (SocketException se) {
			throw new SarvegaProxyException("There has been a socket exception", se);
		} catch (IOException e) {
			throw new SarvegaProxyException("There has been an IO exception sending the data", e);
		} finally {
			ChRISBaseLogger.debug("Finished posting - Reply received");
		}
	}

	public int getLastContentLength() {
		return lastContentLength;
	}

	public SarvegaResponse getResponse() {
		return response;
	}

	
	
	public void closeConnection() {
		if (conn != null) {
			conn.disconnect();
		}
	}

	// Note:- Could be simplified as all style sheets are set to the same value
	protected void setStyleSheet(String styleSheet) {
		// Null adds nothing, so the request then carries none of the three headers; otherwise the
		// same value goes under each name.
		if (styleSheet != null) {
			conn.setRequestProperty(SARVEGA_STYLESHEET, styleSheet);
			conn.setRequestProperty(XML_STYLESHEET, styleSheet);
			conn.setRequestProperty(XSL, styleSheet);
		}
	}

	@Override
	public String toString() {
		// The local builder shadows the config field, hence this.config; the result puts IP, port
		// and URI each on its own line for the exception messages.
		StringBuffer config = new StringBuffer();
		config.append("IP: ").append(this.config.getSarvegaIP()).append("\n").append("Port: ").append(this.config.getSarvegaPort()).append(
				"\n").append("URI: ").append(this.config.getUri()).append("\n");
		return config.toString();
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing SarvegaProxy; the protected
	 * constructors limit creation to this package and subclasses.
	 */
	public class SarvegaProxyException extends Exception {

		private static final long serialVersionUID = 1L;

		protected SarvegaProxyException(String message) {
			super(message);
		}

		protected SarvegaProxyException(String message, Throwable cause) {
			super(message, cause);
		}
	}

}
