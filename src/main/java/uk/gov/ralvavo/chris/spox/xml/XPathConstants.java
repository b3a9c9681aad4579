/*
 * String tokens for assembling and splitting path expressions and tag text; the private
 * constructor prevents instances.
 */
package uk.gov.ralvavo.chris.spox.xml;

public class XPathConstants {

    public static final String ATTRIBUTE_BRACKETS = "[]";
    /**
     * Three delimiter characters in one string: the double quote, the equals sign and U+00A3.
     */
    public static final String DELIMITERS = "\"=\u00a3";
    public static final String BLANK_SPACE = " ";
    public static final String DOT = ".";
    public static final String SEMI_COLON = ";";
    public static final String FORWARD_SLASH = "/";
    public static final String ATTRIBUTE_VALUE_MARKER = "=\"";
    public static final String ATTRIBUTE_END_SECTION = "\"";
    public static final String OPEN_END_TAG = "</";
    public static final String CLOSE_TAG = ">";
    public static final String OPEN_TAG = "<";
    public static final String WILDCARD = "WildCard";

    private XPathConstants() {
    }
}
