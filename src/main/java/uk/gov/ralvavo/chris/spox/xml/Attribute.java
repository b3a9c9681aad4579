package uk.gov.ralvavo.chris.spox.xml;

/**
 * A name/value pair for an XML attribute, as passed to listeners with each start tag.
 */
public class Attribute {

    private final String name;
    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
