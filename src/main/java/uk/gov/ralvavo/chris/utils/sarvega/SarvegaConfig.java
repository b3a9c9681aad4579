package uk.gov.ralvavo.chris.utils.sarvega;

/**
 * Plain holder for the Sarvega host, port, request path and chunking flag read by SarvegaProxy.
 * Until the setters are called the fields stay null, 0 and false.
 */
public class SarvegaConfig {

	private String sarvegaIP;
	private int sarvegaPort;
	private String uri;
	private boolean httpChunkingEnabled;

	/**
	 * @return the sarvegaIP
	 */
	public String getSarvegaIP() {
		return sarvegaIP;
	}

	/**
	 * @param sarvegaIP
	 *            the sarvegaIP to set
	 */
	public void setSarvegaIP(String sarvegaIP) {
		this.sarvegaIP = sarvegaIP;
	}

	/**
	 * @return the sarvegaPort
	 */
	public int getSarvegaPort() {
		return sarvegaPort;
	}

	/**
	 * @param sarvegaPort
	 *            the sarvegaPort to set
	 */
	public void setSarvegaPort(int sarvegaPort) {
		this.sarvegaPort = sarvegaPort;
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @param uri
	 *            the uri to set
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * @return the httpChunkingEnabled
	 */
	public boolean isHttpChunkingEnabled() {
		return httpChunkingEnabled;
	}

	/**
	 * @param httpChunkingEnabled
	 *            the httpChunkingEnabled to set
	 */
	public void setHttpChunkingEnabled(boolean httpChunkingEnabled) {
		this.httpChunkingEnabled = httpChunkingEnabled;
	}

}
