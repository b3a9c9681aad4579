package uk.gov.ralvavo.chris.utils.sarvega;

import uk.gov.ralvavo.chris.utils.transform.TransformEngineResponse;

/**
 * The HTTP status code and message of the last reply from the Sarvega.
 */
public class SarvegaResponse extends TransformEngineResponse {
}
