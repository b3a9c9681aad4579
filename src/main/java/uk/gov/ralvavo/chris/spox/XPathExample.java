package uk.gov.ralvavo.chris.spox;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import uk.gov.ralvavo.chris.spox.listeners.XPathListener;

/**
 * Example program: reads the XML file named first on the command line and prints the text found
 * at each xpath given after it, one "xpath = text" line per value, through XMLHandler and
 * XPathListener.
 */
public class XPathExample {

  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      System.err.println("usage: XPathExample <file.xml> <xpath>...");
      System.exit(2);
    }
    XPathListener listener = new XPathListener();
    for (int i = 1; i < args.length; i++) {
      listener.addXPath(args[i]);
    }
    InputStream in = new FileInputStream(args[0]);
    try {
      new XMLHandler(listener).readXML(in);
    } finally {
      in.close();
    }
    Map<String, String[]> results = listener.getResults();
    for (int i = 1; i < args.length; i++) {
      for (String value : results.get(args[i])) {
        System.out.println(args[i] + " = " + value);
      }
    }
  }
}
