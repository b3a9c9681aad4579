package uk.gov.inrev.realms.internal.util;

/**
 * Stand-in for the realm's role value, which cannot be had here: the name of a directory role
 * that X500Server found for a user.
 */
public class IRRole {

	private final String name;

	public IRRole(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
