/*
 * Decides whether a user may use a service by checking the user's directory roles against the
 * roles configured for that service. Per-service SystemCredentials are loaded once and cached in a
 * static map shared by all instances, guarded by synchronizing on that map. User credentials are
 * rebuilt on every isAuthorised call and kept on the instance for getUserDetails.
 */
package uk.gov.ralvavo.chris.utils.security;

import java.util.HashMap;
import java.util.Map;

import ir.middleware.Encrypt.Encrypt;

import uk.gov.ralvavo.chRIS.service.userDetails.UserDetailsDocument;

public class SecurityDesk {

	// ---------------------------------------------------------------------------------------------
	// members
	// ---------------------------------------------------------------------------------------------
	private static SystemCredentials systemCredentials;
	private static final Map<String, SystemCredentials> serviceCredentials = new HashMap<String, SystemCredentials>();
	private UserCredentials userCredentials;

	// ---------------------------------------------------------------------------------------------
	// accessors
	// ---------------------------------------------------------------------------------------------
	public UserCredentials getUserDetails() {
		// Null until isAuthorised has decrypted a PID.
		return this.userCredentials;
	}

	// ---------------------------------------------------------------------------------------------
	// methods
	// ---------------------------------------------------------------------------------------------
	public boolean isAuthorised(UserDetailsDocument.UserDetails userDetails, String service) throws SecurityException {
		// Fills the cache first, so the lookup below finds an entry for this service.
		loadSystemCredentials(service);
		SystemCredentials acceptedCredentials;
		synchronized (serviceCredentials) {
			acceptedCredentials = serviceCredentials.get(service);
		}
		userCredentials = extractUserData(userDetails);
		SecurityCentral.setUserCredentials(userCredentials);
		String[] userRoles = this.userCredentials.getRoles();
		// Returns at the first user role found in the accepted list: accepted {Admin} with user
		// roles {Clerk, Admin} gives true on the second; a user with no roles gives false.
		for (int x = 0; x < userRoles.length; x++) {
			String credential = userRoles[x];
			if (acceptedCredentials.isRoleAccepted(credential))
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------------
	// methods
	// ---------------------------------------------------------------------------------------------
	private static void loadSystemCredentials(String service) {
		synchronized (serviceCredentials) {
			// The check and the insert happen under one lock, and entries are never removed, so
			// each service is read from configuration once even with concurrent callers.
			if (!serviceCredentials.containsKey(service)) {
				systemCredentials = SecurityCentral.getSystemCredentials(service);
				serviceCredentials.put(service, systemCredentials);
			}
		}

	}

	private UserCredentials extractUserData(UserDetailsDocument.UserDetails userDetails) throws SecurityException {
		UserCredentials credentials = new UserCredentials();
		try {
			// Any failure from decrypt, checked or unchecked, is wrapped so callers see only
			// SecurityException.
			credentials.setPID(Encrypt.decrypt(userDetails.getPID()));
		} catch (Exception e) {
			throw new SecurityException("Could not decrypt user pid", e);
		}
		credentials.setIPAddress(userDetails.getIPAddress());
		return credentials;
	}
}
