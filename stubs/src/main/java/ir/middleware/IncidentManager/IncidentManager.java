package ir.middleware.IncidentManager;

import ir.middleware.ExceptionManager.ExceptionManager;
import ir.middleware.ExceptionManager.IRException;

/**
 * Stand-in for the maker's middleware incident manager, which cannot be had here: records the
 * incident as a file, the same way as the ExceptionManager stand-in.
 */
public class IncidentManager {

	public static void manageIncident(String failingClass, String failingMethod, IRException incident, Object context) {
		ExceptionManager.writeIncident(incident,
				"Reported from: " + failingClass + "." + failingMethod + "\nContext: " + context + "\n", incident);
	}
}
