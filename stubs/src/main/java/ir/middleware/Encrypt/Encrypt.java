package ir.middleware.Encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's middleware decryption, which cannot be had here. The text is Base64 of
 * a 12-byte IV followed by AES/GCM cipher text; the AES key is Base64 in the system property
 * {@value #KEY_PROPERTY}.
 */
public class Encrypt {

	public static final String KEY_PROPERTY = "ir.middleware.encrypt.key";

	public static String decrypt(String text) throws GeneralSecurityException {
		String key = System.getProperty(KEY_PROPERTY);
		if (key == null) {
			throw new GeneralSecurityException("No key in system property " + KEY_PROPERTY);
		}
		byte[] data = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
				new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
		return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
	}
}
