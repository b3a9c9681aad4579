/*
 * Carries one user's identity and roles for an authorisation check. SecurityDesk sets the
 * decrypted PID and the IP address, and SecurityCentral appends role names and attaches the
 * directory employee details. The package-private setters leave only this package able to fill it,
 * while callers read it through the public getters.
 */
package uk.gov.ralvavo.chris.utils.security;

import java.util.ArrayList;

import uk.gov.ralvavo.chris.ChRISLogger;
import uk.gov.inrev.realms.internal.util.IREmployee;

public class UserCredentials {

    // ---------------------------------------------------------------------------------------------
    // members
    // ---------------------------------------------------------------------------------------------
    private ArrayList<String> roles = new ArrayList<String>();

    private IREmployee employeeDetails;

    private String ipAddress;
    private String pid;
    private String machineName;
    /**
     * Holds the last role parsed from the profile's role DNs.
     */
    private String userRole;

    // ---------------------------------------------------------------------------------------------
    // accessors
    // ---------------------------------------------------------------------------------------------
    public String getMachineName() {
        return(this.machineName);
    }

    void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getUserRole() {
        return(this.userRole);
    }

    void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    // ---------------------------------------------------------------------------------------------
    // methods
    // ---------------------------------------------------------------------------------------------
    void setRole(String role) {
        ChRISLogger.info("User Role: " + role);
        roles.add(role);
    }

    String[] getRoles() {
        // Returns a new array on each call, so changes to it don't reach the list.
        return roles.toArray(new String[roles.size()]);
    }

    void setEmployeeDetails(IREmployee employee) {
        this.employeeDetails = employee;
    }

    public String getDisplayName() {
        // The name getters, and toString which calls them, need setEmployeeDetails to have run
        // first; until then employeeDetails is null.
        return this.employeeDetails.getDisplayName();
    }

    public String getFirstName() {
        return this.employeeDetails.getFirstName();
    }

    public String getSurname() {
        return this.employeeDetails.getSurname();
    }

    public String getPID() {
        return pid;
    }

    void setPID(String pid) {
        this.pid = pid;
    }

    public String getIPAddress() {
        return this.ipAddress;
    }

    void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public String toString() {
        StringBuffer returnString = new StringBuffer();
        returnString.append("User Name: ").append(this.getFirstName()).append(" ").append(this.getSurname()).append(
                "\n");
        returnString.append("Display Name: ").append(this.getDisplayName()).append("\n");
        returnString.append("User PID: ").append(this.getPID()).append("\n");
        returnString.append("User Roles:").append("\n");
        for (int x = 0; x < roles.size(); x++) {
            returnString.append(roles.get(x)).append("\n");
        }
        return returnString.toString();
    }
}
