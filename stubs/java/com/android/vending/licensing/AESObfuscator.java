/*
 * Stand-in for com.android.vending.licensing.AESObfuscator of the Android market licensing library
 * (not served on Maven Central). Only the members the app calls. A real, reversible obfuscation:
 * AES/CBC/PKCS5Padding under a key derived with PBKDF2WithHmacSHA1 from the package name, the
 * device id and the salt, written as base64 text. A text obfuscated under another salt, package or
 * id does not unobfuscate (its header does not match).
 */
package com.android.vending.licensing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {
	private static final String HEADER = "com.android.vending.licensing.AESObfuscator-1|";

	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			char[] password = (applicationId + deviceId).toCharArray();
			byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password, salt, 1024, 256)).getEncoded();
			key = new SecretKeySpec(derived, "AES");
			iv = new IvParameterSpec(Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(salt), 16));
		} catch (Exception e) {
			throw new IllegalStateException("Invalid environment", e);
		}
	}

	public String obfuscate(String original) {
		if (original == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] data = cipher.doFinal((HEADER + original).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			throw new IllegalStateException("Invalid environment", e);
		}
	}

	/** Throws IllegalArgumentException when the text was not obfuscated with this key. */
	public String unobfuscate(String obfuscated) {
		if (obfuscated == null) {
			return null;
		}
		String result;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			result = new String(cipher.doFinal(Base64.getDecoder().decode(obfuscated)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("Not obfuscated with this key: " + obfuscated, e);
		}
		if (!result.startsWith(HEADER)) {
			throw new IllegalArgumentException("Header not found (invalid data or key): " + obfuscated);
		}
		return result.substring(HEADER.length());
	}
}
