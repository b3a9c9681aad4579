/*
 * Contract for consuming string values and later reading back the consumed and collected results,
 * with reset and a has-anything check.
 */
package uk.gov.ralvavo.chris.spox.listeners.processing;

import java.lang.reflect.Constructor;

public interface Reporter {

	public void consume(String value);

	public String getConsumed();

	public Object getCollected();

	public void reset();

	public boolean hasAnythingToreport();
	
	
	 public class Factory{
		 
		 /**
		  * Calls the class's public no-argument constructor; any failure, including a class that
		  * is not a Reporter, is rethrown with the class name.
		  */
		 public static Reporter newInstance(final String fqcn) {
		        Reporter reporter = null;
		        try {
		            Class newClass = Class.forName(fqcn);
		            Constructor construct = newClass.getConstructor();
		            reporter = (Reporter) construct.newInstance();
		        } catch (Exception e) {
		             throw new uk.gov.ralvavo.chris.InstantiationException(
		               "Failed to create Reporter object using class " + fqcn, e);
		        }
		        return reporter;
		    }
	 }


}
