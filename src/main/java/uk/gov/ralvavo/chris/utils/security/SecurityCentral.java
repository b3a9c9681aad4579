/*
 * Fills a user's credentials from the X500 directory and builds a service's accepted roles from
 * configuration. setUserCredentials collects role names from the directory's MU and office role
 * lists, then parses more role names out of the iRUserRoleDN values on the person profile, and
 * finally attaches the employee details. Every role found is appended to the UserCredentials list.
 * getSystemCredentials reads the clearance values configured for one service into a
 * SystemCredentials, and SecurityDesk compares the two role sets.
 */
package uk.gov.ralvavo.chris.utils.security;

import java.util.Iterator;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import uk.gov.ralvavo.chris.utils.config.ChRISConfig;
import uk.gov.ralvavo.chris.utils.config.ChRISNode;
import uk.gov.inrev.realms.internal.X500Server;
import uk.gov.inrev.realms.internal.util.IRRole;

class SecurityCentral {

    // ---------------------------------------------------------------------------------------------
    // constants
    // ---------------------------------------------------------------------------------------------
    private static final String X500NMSP = "http://www.ralvavo.gov.uk/ChRIS/Service/Tracking/Configuration/X500";

    // ---------------------------------------------------------------------------------------------
    // methods
    // ---------------------------------------------------------------------------------------------
    private static void loadIRRoles(UserCredentials credentials, Iterator roles) {
        // Each element is cast to IRRole and only its name is kept.
        while (roles.hasNext()) {
            IRRole role = (IRRole) roles.next();
            credentials.setRole(role.getName());
        }
    }

    // manual LDAP lookup of the user's roles from the person profile's role DNs
    private static void loadUserRoles(X500Server x500, UserCredentials credentials) throws SecurityException {

        try {
            NamingEnumeration enumProfiles = x500.lookupLdapPersonProfile(credentials.getPID());
            // A null enumeration from the lookup means no profiles, and no roles are added.
            while (enumProfiles != null && enumProfiles.hasMore()) {
                // get the profile
                SearchResult sr = (SearchResult) enumProfiles.next();
                Attributes profileAttributes = sr.getAttributes();
                Attribute attrProfile = profileAttributes.get("iRUserRoleDN");
                if (attrProfile != null) {
                    NamingEnumeration enumRoles = attrProfile.getAll();
                    while (enumRoles != null && enumRoles.hasMore()) {
                        String role = (String) enumRoles.next();
                        // Example: "cn=Clerk, ou=Roles" becomes "Clerk, ou=Roles" after the
                        // prefix, then "Clerk" after cutting at the first comma and trimming; the
                        // search is case-sensitive, so a value without a lowercase "cn=" is
                        // skipped.
                        int pos = role.indexOf("cn=");
                        if (pos != -1) {
                            // trim front bit we don't need
                            role = role.substring(pos + 3);
                            pos = role.indexOf(",");
                            if (pos != -1) {
                                // trim trailing bit we don't need
                                role = role.substring(0, pos);
                            }
                            role = role.trim();
                            credentials.setRole(role);
                            // userRole is overwritten for each parsed role, so it ends up holding
                            // the last one found.
                            credentials.setUserRole(role);
                        }
                    }
                }
            }

        }
        catch (NamingException e) {
            // Wrapped in this package's SecurityException, which shadows the java.lang class of
            // the same name.
            throw new SecurityException("Could not use manual LDAP lookup", e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // methods
    // ---------------------------------------------------------------------------------------------
    static void setUserCredentials(UserCredentials credentials) throws SecurityException {
        // When getInstance returns null no roles are added, so a later isAuthorised check finds
        // none and returns false.
        X500Server x500 = X500Server.getInstance();

        // recover role information from X500 lookup
        if (x500 != null) {

            // using standard realms method
            loadIRRoles(credentials, x500.getMURoles(credentials.getPID()).iterator());
            loadIRRoles(credentials, x500.getOfficeRoles(credentials.getPID()).iterator());

            // get user role using manual lookup
            loadUserRoles(x500, credentials);

            // recover other user information from X500 lookup
            credentials.setEmployeeDetails(x500.getUserDetails(credentials.getPID()));
        }
    }

    static SystemCredentials getSystemCredentials(String service) {
        SystemCredentials credentials = new SystemCredentials();
        // The node path is the X500 namespace constant, a slash and the service name; each
        // Security/Clearences/Value node beneath it becomes one accepted role, so with no such
        // nodes no role can be accepted.
        ChRISNode x500Node = ChRISConfig.getNode(X500NMSP + "/" + service);
        ChRISNode nodes[] = x500Node.getXPaths("Security/Clearences/Value");
        for (ChRISNode node : nodes) {
            credentials.setAcceptedRole(node.getValue());
        }
        return credentials;
    }
}
