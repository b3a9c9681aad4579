/*
 * Checks SecurityDesk authorisation against an in-memory LDAP directory loaded from a test LDIF
 * file. PIDs are sealed the way Encrypt.decrypt expects: Base64 of a 12-byte IV followed by
 * AES/GCM cipher text under a random key. Class setup publishes the directory URL, base DN and key
 * through system properties, and teardown clears them, so the desk reads them only while these
 * tests run. One test shows an authorised and a refused user with their directory roles; the other
 * shows that a PID that cannot be decrypted raises SecurityException.
 */
package uk.gov.ralvavo.chris.utils.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.middleware.Encrypt.Encrypt;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import uk.gov.inrev.realms.internal.X500Server;
import uk.gov.ralvavo.chRIS.service.userDetails.UserDetailsDocument;

public class SecurityDeskTest {

    private static final String SERVICE = "SecurityDeskTest";
    /**
     * Filled with random bytes in startDirectory before any test runs, so each run uses a
     * different AES-128 key.
     */
    private static final byte[] KEY = new byte[16];
    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=ralvavo");
        // With no schema, the LDIF entries are loaded without schema checks.
        config.setSchema(null);
        // Port 0 lets the OS pick a free port; getListenPort gives the one chosen for the URL
        // property.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        directory = new InMemoryDirectoryServer(config);
        // The true argument clears the directory before the LDIF entries are loaded.
        directory.importFromLDIF(true, SecurityDeskTest.class.getResource("/security-desk-directory.ldif").getPath());
        directory.startListening();
        new SecureRandom().nextBytes(KEY);
        System.setProperty(X500Server.URL_PROPERTY, "ldap://127.0.0.1:" + directory.getListenPort());
        System.setProperty(X500Server.BASE_PROPERTY, "o=ralvavo");
        System.setProperty(Encrypt.KEY_PROPERTY, Base64.getEncoder().encodeToString(KEY));
    }

    @AfterClass
    public static void stopDirectory() {
        directory.shutDown(true);
        System.clearProperty(X500Server.URL_PROPERTY);
        System.clearProperty(X500Server.BASE_PROPERTY);
        System.clearProperty(Encrypt.KEY_PROPERTY);
    }

    /**
     * Builds the user details the desk checks: the encrypted PID and a loopback IP address.
     */
    private static UserDetailsDocument.UserDetails user(String encryptedPid) {
        UserDetailsDocument.UserDetails user = UserDetailsDocument.Factory.newInstance().addNewUserDetails();
        user.setPID(encryptedPid);
        user.setIPAddress("127.0.0.1");
        return user;
    }

    /**
     * Seals the PID under KEY with a fresh random 12-byte IV and a 128-bit tag. It returns Base64
     * of the IV followed by the cipher text, which is the layout Encrypt.decrypt splits at byte
     * 12.
     */
    private static String encrypt(String pid) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(pid.getBytes(StandardCharsets.UTF_8));
        byte[] text = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, text, 0, iv.length);
        System.arraycopy(sealed, 0, text, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(text);
    }

    @Test
    public void onlyAUserHoldingAnAcceptedDirectoryRoleIsAuthorised() throws Exception {
        SecurityDesk desk = new SecurityDesk();
        // alice passes, and the desk keeps her details for getUserDetails; her reported user role
        // is Approver, the last of her three roles.
        assertTrue(desk.isAuthorised(user(encrypt("alice")), SERVICE));
        UserCredentials alice = desk.getUserDetails();
        assertArrayEquals(new String[] { "Clerk", "Counter", "Approver" }, alice.getRoles());
        assertEquals("Approver", alice.getUserRole());
        assertEquals("Alice Smith", alice.getDisplayName());

        // bob is refused, yet getUserDetails still gives his roles, so the desk records details
        // before it decides.
        assertFalse(desk.isAuthorised(user(encrypt("bob")), SERVICE));
        assertArrayEquals(new String[] { "Clerk", "Viewer" }, desk.getUserDetails().getRoles());
    }

    @Test(expected = SecurityException.class)
    public void aPidThatDoesNotDecryptIsRefused() throws Exception {
        // Forty bytes that were never sealed under KEY: after the 12-byte IV is split off, the GCM
        // tag check fails, and the desk must report that as SecurityException.
        new SecurityDesk().isAuthorised(user(Base64.getEncoder().encodeToString(new byte[40])), SERVICE);
    }
}
