/*
 * Shared string constants for encodings, content types and named keys. A private constructor stops
 * instances.
 */
package uk.gov.ralvavo.chris;

public class Constants {

    public static final String UTF_8 = "UTF-8";

    public static final String XML_CONTENT_TYPE = "text/xml";
    public static final String SOAP_CONTENT_TYPE = "application/soap+xml";

    /**
     * This is the standard Java system property name, not a separator itself; pass it to
     * System.getProperty to get one.
     */
    public static final String LINE_SEPARATOR = "line.separator";

    public static final String REMOTE_IP_ADDRESS = "remote_address";
    public static final String HTTP_RESPONSE_CODE = "responseCode";
    public static final String HTTP_RESPONSE = "httpResponse";
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String CHANNEL = "channel";

    public static final String LOB = "LOB";

    private Constants() {}
}
