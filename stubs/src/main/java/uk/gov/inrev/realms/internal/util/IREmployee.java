package uk.gov.inrev.realms.internal.util;

/**
 * Stand-in for the realm's employee value, which cannot be had here: the names X500Server read
 * from a person's directory entry.
 */
public class IREmployee {

	private final String displayName;
	private final String firstName;
	private final String surname;

	public IREmployee(String displayName, String firstName, String surname) {
		this.displayName = displayName;
		this.firstName = firstName;
		this.surname = surname;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getSurname() {
		return surname;
	}
}
