package uk.gov.inrev.realms.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import uk.gov.inrev.realms.internal.util.IREmployee;
import uk.gov.inrev.realms.internal.util.IRRole;

/**
 * Stand-in for the realm's X500 directory client, which cannot be had here: JNDI LDAP searches
 * against the directory at the URL in the system property {@value #URL_PROPERTY}, under the base
 * DN in {@value #BASE_PROPERTY}. A person is the entry whose uid is the PID (displayName,
 * givenName, sn, and iRUserRoleDN values naming role entries); MU and office roles are entries
 * under ou=MURoles and ou=OfficeRoles of the base whose roleOccupant is the person's DN.
 */
public class X500Server {

	public static final String URL_PROPERTY = "x500.ldap.url";
	public static final String BASE_PROPERTY = "x500.ldap.base";

	private final Hashtable<String, String> environment = new Hashtable<String, String>();
	private final String base;

	private X500Server(String url, String base) {
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, url);
		this.base = base;
	}

	/**
	 * Returns null when no directory URL is set.
	 */
	public static X500Server getInstance() {
		String url = System.getProperty(URL_PROPERTY);
		return url == null ? null : new X500Server(url, System.getProperty(BASE_PROPERTY));
	}

	public Collection<IRRole> getMURoles(String pid) {
		return getRoles("ou=MURoles," + base, pid);
	}

	public Collection<IRRole> getOfficeRoles(String pid) {
		return getRoles("ou=OfficeRoles," + base, pid);
	}

	public NamingEnumeration<SearchResult> lookupLdapPersonProfile(String pid) throws NamingException {
		return search(base, "(uid={0})", pid, "iRUserRoleDN");
	}

	/**
	 * Returns null when no person has the PID.
	 */
	public IREmployee getUserDetails(String pid) {
		try {
			NamingEnumeration<SearchResult> people = search(base, "(uid={0})", pid, "displayName", "givenName", "sn");
			if (!people.hasMore()) {
				return null;
			}
			Attributes person = people.next().getAttributes();
			people.close();
			return new IREmployee(value(person, "displayName"), value(person, "givenName"), value(person, "sn"));
		} catch (NamingException e) {
			throw new IllegalStateException("Directory lookup failed for " + pid, e);
		}
	}

	private Collection<IRRole> getRoles(String roleBase, String pid) {
		Collection<IRRole> roles = new ArrayList<IRRole>();
		try {
			NamingEnumeration<SearchResult> people = search(base, "(uid={0})", pid, "uid");
			while (people.hasMore()) {
				NamingEnumeration<SearchResult> found = search(roleBase, "(roleOccupant={0})",
						people.next().getNameInNamespace(), "cn");
				while (found.hasMore()) {
					roles.add(new IRRole(value(found.next().getAttributes(), "cn")));
				}
			}
		} catch (NamingException e) {
			throw new IllegalStateException("Directory lookup failed for " + pid, e);
		}
		return roles;
	}

	private NamingEnumeration<SearchResult> search(String name, String filter, String argument, String... attributes)
			throws NamingException {
		DirContext context = new InitialDirContext(environment);
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(attributes);
			return context.search(name, filter, new Object[] { argument }, controls);
		} finally {
			// the connection stays open until the results have been read
			context.close();
		}
	}

	private static String value(Attributes attributes, String name) throws NamingException {
		Attribute attribute = attributes.get(name);
		return attribute == null ? null : (String) attribute.get();
	}
}
