/*
 * Mutable settings holder that ExpresswayProxy reads when it opens a connection: the IP, port and
 * URI make up the http URL, and the chunking flag puts the connection into chunked streaming mode.
 */
package uk.gov.ralvavo.chris.utils.expressway;

/**
 * Expressway config.
 */
public class ExpresswayConfig {
	
	public String getExpresswayIP() {
		return expresswayIP;
	}

	public void setExpresswayIP(String expresswayIP) {
		this.expresswayIP = expresswayIP;
	}

	public int getExpresswayPort() {
		return expresswayPort;
	}

	/**
	 * The port is stored without a range check and goes straight into the URL that ExpresswayProxy
	 * builds.
	 */
	public void setExpresswayPort(int expresswayPort) {
		this.expresswayPort = expresswayPort;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isHttpChunkingEnabled() {
		return httpChunkingEnabled;
	}

	/**
	 * Defaults to false, so chunked mode is off unless this is called with true.
	 */
	public void setHttpChunkingEnabled(boolean httpChunkingEnabled) {
		this.httpChunkingEnabled = httpChunkingEnabled;
	}

	/** The IP address of the Expressway. */
	private String expresswayIP;
	
	/** The expressway port. */
	private int expresswayPort; 
	
	/** The uri. */
	private String uri;
	
	/** The http chunking enabled. */
	private boolean httpChunkingEnabled;

}
