/*
 * Produces transaction correlation IDs. getKey asks the middleware context manager, set to the
 * ChRIS context, for an ID and releases the context afterwards. getCorrelationID hashes the first
 * 32 characters of that ID with MD5 and returns the digest as 32 uppercase hex digits.
 */
package uk.gov.ralvavo.chris.utils;

import ir.middleware.Common.MWContextManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import uk.gov.ralvavo.chris.SystemException;
import uk.gov.ralvavo.chris.UtilitiesException;

public class KeyGenerator {

    /**
     * Generate a transaction key from the Middleware context.
     * 
     * @return the generated key.
     */
    public static String getKey() {
        String correlationID = null;
        MWContextManager myMWContextManager = MWContextManager.getInstance();
        try {
            myMWContextManager.setMWContext("ChRIS");
            correlationID = myMWContextManager.getMWContext().generateCorrelationID();
        } catch (Exception e) {
            throw new SystemException("Could not generate the correlation id from Middleware", e);
        } finally {
            // This runs after both success and failure, so the context set above is released even
            // when generation throws.
            myMWContextManager.freeMWContext();
        }
        return correlationID;
    }

    public static String getCorrelationID() throws UtilitiesException {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new UtilitiesException("Could not instantiate the MD5 digest object", e);
        }
        // A key shorter than 32 characters makes substring throw, and getBytes uses the platform
        // default charset.
        md5.update(getKey().substring(0, 32).getBytes());
        byte[] key = md5.digest();
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < key.length; j++) {
            int b = key[j] & 0xFF;
            // Pads small bytes so that each byte gives two hex digits: 0x0A becomes "0a", not "a".
            if (b < 16) {
                sb.append('0');
            }

            sb.append(Integer.toHexString(b));
        }
        return sb.toString().toUpperCase();
    }
}
