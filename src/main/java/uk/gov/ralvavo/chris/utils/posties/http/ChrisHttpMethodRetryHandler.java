package uk.gov.ralvavo.chris.utils.posties.http;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;

/**
 * Installed as the retry handler on each PostMethod in HTTPPostie.postMessage, so a failed request
 * is never resent.
 */
public class ChrisHttpMethodRetryHandler implements HttpMethodRetryHandler {

    @Override
    public boolean retryMethod(HttpMethod method, IOException exception, int executionCount) {
        // never retry a failed method, so a message is not sent twice
        return false;
    }
}
