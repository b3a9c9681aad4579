package uk.gov.ralvavo.chris.utils.transform;

/**
 * Plain holder for the transform engine host, port, request path and chunking flag read by the
 * ITransformEngineProxy implementations. Until the setters are called the fields stay null, 0 and
 * false.
 */
public class TransformEngineConfig {

	private String host;
	private int port;
	private String uri;
	private boolean httpChunkingEnabled;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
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

	public void setHttpChunkingEnabled(boolean httpChunkingEnabled) {
		this.httpChunkingEnabled = httpChunkingEnabled;
	}

}
