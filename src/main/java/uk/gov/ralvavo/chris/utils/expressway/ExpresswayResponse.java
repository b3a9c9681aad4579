package uk.gov.ralvavo.chris.utils.expressway;

import uk.gov.ralvavo.chris.utils.transform.TransformEngineResponse;

/**
 * The HTTP status code and message of the last reply from the Expressway.
 */
public class ExpresswayResponse extends TransformEngineResponse {
}
