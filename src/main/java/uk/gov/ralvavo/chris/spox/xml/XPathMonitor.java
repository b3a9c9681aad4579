package uk.gov.ralvavo.chris.spox.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the path of open elements, with their attributes, and tells whether it matches one of
 * the registered xpaths.
 * <p/>
 * An xpath is a list of steps split by "/", read from the root; the leading "/" may be left out.
 * A step is an element name as the parser reports it, or the literal WildCard for any one element.
 * It may end in attribute conditions in brackets, e.g. Item[id="1" type="new"], each of which
 * the element's attributes must hold with exactly that value.
 */
public class XPathMonitor {

    /**
     * The registered xpaths, in the order they were added.
     */
    private List<String> xpaths = new ArrayList<String>();

    /**
     * The steps of each registered xpath, at the same index as the xpath.
     */
    private List<Step[]> parsedXpaths = new ArrayList<Step[]>();

    /**
     * The open elements, root first.
     */
    private List<Step> elements = new ArrayList<Step>();

    /**
     * Registers more xpaths to match. A null or empty array adds nothing.
     *
     * @param newXpaths The xpaths to add.
     */
    public void addXpath(String[] newXpaths) {
        if (newXpaths == null) {
            return;
        }
        for (String xpath : newXpaths) {
            if (!xpaths.contains(xpath)) {
                xpaths.add(xpath);
                parsedXpaths.add(parse(xpath));
            }
        }
    }

    /**
     * Records an element that has been opened.
     *
     * @param name The element name.
     * @param attributes Its attributes, or null when it has none.
     */
    public void pushOnElement(String name, Attribute[] attributes) {
        elements.add(new Step(name, attributes));
    }

    /**
     * Forgets the element most recently opened.
     */
    public void popOffElement() {
        elements.remove(elements.size() - 1);
    }

    /**
     * @return The first registered xpath that the path of open elements matches, or null.
     */
    public String checkForMatch() {
        for (int i = 0; i < parsedXpaths.size(); i++) {
            Step[] steps = parsedXpaths.get(i);
            if (steps.length == elements.size() && matches(steps)) {
                return xpaths.get(i);
            }
        }
        return null;
    }

    private boolean matches(Step[] steps) {
        for (int i = 0; i < steps.length; i++) {
            Step element = elements.get(i);
            if (!steps[i].name.equals(XPathConstants.WILDCARD)
                && !steps[i].name.equals(element.name)) {
                return false;
            }
            for (Attribute condition : steps[i].attributes) {
                if (!hasAttribute(element.attributes, condition)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean hasAttribute(Attribute[] attributes, Attribute condition) {
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                if (attribute.getName().equals(condition.getName())
                    && attribute.getValue().equals(condition.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits an xpath into its steps, e.g. /Map/Item[id="1"] gives Map and Item with one
     * condition.
     */
    private static Step[] parse(String xpath) {
        String path = xpath.startsWith(XPathConstants.FORWARD_SLASH) ? xpath.substring(1) : xpath;
        List<Step> steps = new ArrayList<Step>();
        int start = 0;
        while (start <= path.length()) {
            int end = nextSlash(path, start);
            steps.add(parseStep(path.substring(start, end).trim()));
            start = end + 1;
        }
        return steps.toArray(new Step[steps.size()]);
    }

    /**
     * Finds the next "/" that is not inside an attribute value.
     */
    private static int nextSlash(String path, int from) {
        boolean quoted = false;
        for (int i = from; i < path.length(); i++) {
            if (path.startsWith(XPathConstants.ATTRIBUTE_END_SECTION, i)) {
                quoted = !quoted;
            } else if (!quoted && path.startsWith(XPathConstants.FORWARD_SLASH, i)) {
                return i;
            }
        }
        return path.length();
    }

    private static Step parseStep(String step) {
        int open = step.indexOf(XPathConstants.ATTRIBUTE_BRACKETS.charAt(0));
        if (open == -1) {
            return new Step(step, new Attribute[0]);
        }
        List<Attribute> conditions = new ArrayList<Attribute>();
        String rest = step.substring(open + 1, step.lastIndexOf(XPathConstants.ATTRIBUTE_BRACKETS.charAt(1)));
        int marker;
        while ((marker = rest.indexOf(XPathConstants.ATTRIBUTE_VALUE_MARKER)) != -1) {
            int valueStart = marker + XPathConstants.ATTRIBUTE_VALUE_MARKER.length();
            int valueEnd = rest.indexOf(XPathConstants.ATTRIBUTE_END_SECTION, valueStart);
            conditions.add(new Attribute(rest.substring(0, marker).trim(), rest.substring(valueStart, valueEnd)));
            rest = rest.substring(valueEnd + 1);
        }
        return new Step(step.substring(0, open).trim(), conditions.toArray(new Attribute[conditions.size()]));
    }

    /**
     * An element name with its attributes: an open element, or a step of an xpath with its
     * conditions.
     */
    private static class Step {
        private final String name;
        private final Attribute[] attributes;

        Step(String name, Attribute[] attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }
}
