package uk.gov.ralvavo.chris.utils.config;

public class ConfigUtils {

    /**
     * This method will validate and get the xml element(s)
     *
     * @param rootNode
     *            The Config
     * @param searchString
     *            The search criteria
     *
     * @return The configuration item
     */
    public static ChRISNode validate(ChRISNode rootNode, String searchString) {
        if (rootNode == null) {
            throw new ConfigItemNotSetException("The config you are trying run search on is null");
        }

        // getXPath returns null for no match and throws ChRISConfigException for several matches.
        // Only the no-match case becomes ConfigItemNotSetException.
        ChRISNode node = rootNode.getXPath(searchString);
        if (node == null) {
            throw new ConfigItemNotSetException("The config you are searching for is null and the search string is : "
                    + searchString);
        }
        return node;
    }

    /**
     * This method will validate and get the xml element(s). 
     * This method uses the getXPaths method which will return an array
     *
     * @param rootNode
     *            The Config
     * @param searchString
     *            The search criteria
     *              
     * @return The configuration item
     */
   public static ChRISNode[] validateConfig(ChRISNode rootNode, String searchString) {
        
        if (rootNode == null) {
            throw new ConfigItemNotSetException("The config you are trying run search on is null");
        }

        // getXPaths returns an empty array for no match, and that passes through this check.
        // Callers must test the length themselves.
        ChRISNode []node = rootNode.getXPaths(searchString);
        if (node == null) {
            throw new ConfigItemNotSetException("The config you are searching for is null and the search string is : "
                    + searchString);
        }
        return node;
    }

    /**
     * This method will validate and get the attribute
     *
     * @param rootNode
     *            The Config
     * @param searchString
     *            The search criteria
     *
     * @return The attribute in X path
     */
    public static String validateAndGetAttribute(ChRISNode rootNode, String searchString) {
        if (rootNode == null) {
            throw new ConfigItemNotSetException("The config you are trying run search on is null");
        }

        // searchString is a bare attribute name, because getAttributeValue prepends "@".
        String attribValue = rootNode.getAttributeValue(searchString);
        if (attribValue == null) {
            throw new ConfigItemNotSetException("The attribute value your are looking for is null and the search string is : "
                    + searchString);
        }
        return attribValue;
    }

    /**
     * This method will get the element value
     *
     * @param node
     *            The xml config
     *
     * @return The value
     */
    public static String getValue(ChRISNode node) {
        // A null node yields null rather than an exception, unlike the validate methods.
        return (node != null ? node.getValue() : null);
    }

}
