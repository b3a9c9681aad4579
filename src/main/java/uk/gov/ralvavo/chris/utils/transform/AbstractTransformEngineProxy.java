package uk.gov.ralvavo.chris.utils.transform;

/**
 * Methods common to classes implementing ITransformEngineProxy should be put in this abstract
 * class.
 * 
 *  
 */
public abstract class AbstractTransformEngineProxy implements ITransformEngineProxy {
	private TransformEngineConfig transformEngineConfig;

	/**
	 * Constructor
	 * 
	 * @param transformEngineConfig - required.
	 */
	public AbstractTransformEngineProxy(TransformEngineConfig transformEngineConfig) {
		// Stored as given and returned unchanged by getConfig; callers must pass a non-null
		// config.
		this.transformEngineConfig = transformEngineConfig;
	}

	/**
	 * Get Configuration
	 */
	public TransformEngineConfig getConfig() {
		return transformEngineConfig;
	}
}
