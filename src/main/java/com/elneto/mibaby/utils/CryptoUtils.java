/*
 * Both directions build the same AES cipher from the key text, so decode with the same key
 * reverses encode. Any failure comes back as null rather than as an exception.
 */
package com.elneto.mibaby.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the saved password unreadable in the preferences: AES with a key made from the given
 * key text, written as Base64.
 */
public class CryptoUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String key, String text) {
		try {
			// NO_WRAP keeps the Base64 on one line, and decode uses the same flag; a null text or
			// key lands in the catch and yields null.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** The text encoded with the same key, or null when data isn't such a text. */
	public static String decode(String key, String data) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// SHA-256 turns any key text into 32 bytes. Only the first 16 are used, giving a 128-bit
		// AES key, and the same key text always gives the same key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Padding lets text of any length be encrypted; on decode, a wrong key usually fails the
		// padding check and so gives null.
		cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
		return cipher;
	}
}
