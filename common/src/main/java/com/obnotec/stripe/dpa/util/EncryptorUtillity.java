package com.obnotec.stripe.dpa.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The adapter's one cipher: AES-GCM with a random IV, output as URL-safe Base64 (IV followed by the
 * cipher text and tag). It encrypts the merchants' secret keys at rest and the tokens and session ids
 * that the adapter hands out in URLs. The key is the Base64 of 32 bytes in the environment variable
 * (or, for tests, the system property) DPA_ENCRYPTION_KEY.
 */
public final class EncryptorUtillity {

	private static final String KEY_VARIABLE = "DPA_ENCRYPTION_KEY";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_LENGTH_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	private EncryptorUtillity() {
	}

	/**
	 * @param plainText text to encrypt
	 * @return URL-safe Base64 of IV and cipher text
	 * @throws IllegalStateException when the key is missing or the cipher fails
	 */
	public static String encrypt(String plainText) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
			byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding()
					.encodeToString(ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	/**
	 * @param encrypted what {@link #encrypt(String)} returned
	 * @return the plain text
	 * @throws IllegalArgumentException when the text was not made with this key or was altered
	 */
	public static String decrypt(String encrypted) {
		try {
			byte[] bytes = Base64.getUrlDecoder().decode(encrypted);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_LENGTH_BITS, bytes, 0, IV_LENGTH));
			return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("Decryption failed: the text was not encrypted with this key", e);
		}
	}

	private static SecretKeySpec key() {
		String encoded = System.getenv(KEY_VARIABLE);
		if (encoded == null || encoded.isEmpty())
			encoded = System.getProperty(KEY_VARIABLE);
		if (encoded == null || encoded.isEmpty())
			throw new IllegalStateException(KEY_VARIABLE + " is not set");
		return new SecretKeySpec(Base64.getDecoder().decode(encoded), "AES");
	}
}
