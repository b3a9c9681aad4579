package uk.gov.ralvavo.chris.utils.transform;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface allows the calling components to call the TransformEngine as it is and without
 * worrying about the ways in which the calls are actually made to it. Note that implementation
 * should be thread safe. i.e A new instance should be created for each thisread that wishes to call
 * the transform engine.
 * 
 *  
 */
public interface ITransformEngineProxy {

	/**
	 * Get Configuration
	 * 
	 * @return The configuration of the TransformEngine
	 */
	TransformEngineConfig getConfig();

	/**
	 * Open Connection
	 * 
	 * @return A stream to post the data to the CPP
	 */
	OutputStream openConnection() throws TransformEngineProxyException;

	/**
	 * Open Connection
	 * 
	 * @param pTransform
	 * @return A stream to post the data to the CPP
	 */
	OutputStream openConnection(String pTransform) throws TransformEngineProxyException;

	/**
	 * Post
	 * 
	 * @return The InputStream where the response from the transform engine will be available.
	 */
	InputStream finishedPosting() throws TransformEngineProxyException;

	/**
	 * Checks Status
	 * 
	 * 
	 * @return The return code from the last time the CPP being called. For undefined behaviour if
	 *         called before finishedPosting() or closeConnection()
	 */

	int getLastReturnCode();

	/**
	 * returns the length of the TransformEngine response as reported in the Content-Length header
	 * of the last response from the TransformEngine
	 */

	int getLastContentLength();

	/**
	 * retrieve actual transform engine response for further processing Throws Exception if called
	 * before finishedPosting() or closeConnection()
	 */
	TransformEngineResponse getResponse();

	/**
	 * Could be where to close any connections to the CPP if still open, Could be a no-op
	 * 
	 */
	void closeConnection();

}
