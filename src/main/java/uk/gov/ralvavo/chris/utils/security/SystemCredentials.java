/*
 * Holds the roles one service accepts; SecurityCentral fills it from configuration and
 * SecurityDesk queries it.
 */
package uk.gov.ralvavo.chris.utils.security;

import java.util.ArrayList;

class SystemCredentials {

    // ---------------------------------------------------------------------------------------------
    // members
    // ---------------------------------------------------------------------------------------------
    private ArrayList<String> roles = new ArrayList<String>();

    // ---------------------------------------------------------------------------------------------
    // methods
    // ---------------------------------------------------------------------------------------------
    void setAcceptedRole(String role) {
        roles.add(role);
    }

    /**
     * Exact, case-sensitive match via String.equals; duplicate entries are kept but don't change
     * the result.
     */
    boolean isRoleAccepted(String role) {
        return roles.contains(role);
    }

    @Override
    public String toString() {
        // A header line, then one role per line.
        StringBuffer returnString = new StringBuffer();
        returnString.append("System Credentials:").append("\n");
        for (int x = 0; x < roles.size(); x++) {
            returnString.append(roles.get(x)).append("\n");
        }
        return returnString.toString();
    }
}
