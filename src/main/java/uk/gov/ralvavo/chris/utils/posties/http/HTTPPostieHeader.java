package uk.gov.ralvavo.chris.utils.posties.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The extra request headers HTTPPostie sets on a post, kept in the order they were added.
 */
public class HTTPPostieHeader {

    private Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * Adds a header, replacing any value already held under the same name.
     */
    public void addheader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
