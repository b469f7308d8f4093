/*
 * Encrypts and decrypts UTF-8 text through one lazily created instance. Each call builds a fresh
 * Cipher from the password, so no cipher state is shared between calls.
 */
package com.xy.cqbrt.aes;

import org.apache.commons.codec.binary.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding. The password may have any length: its SHA-256 gives the
 * 128-bit key (first half) and the IV (second half). The cipher text is Base64.
 */
public class AESOperator implements Encrpt {

	private static AESOperator instance = null;

	private AESOperator() {
	}

	/**
	 * synchronized keeps two threads from creating two instances on the first call.
	 */
	public static synchronized AESOperator getInstance() {
		if (instance == null)
			instance = new AESOperator();
		return instance;
	}

	private Cipher cipher(int mode, String password) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
				new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
		return cipher;
	}

	@Override
	public String encrypt(String content, String password) throws Exception {
		// Padding rounds the bytes up to the next full 16-byte block. For example, 5 bytes give 16
		// bytes and 24 Base64 characters, while exactly 16 bytes give 32 bytes and 44 characters.
		byte[] out = cipher(Cipher.ENCRYPT_MODE, password).doFinal(content.getBytes("UTF-8"));
		return new String(Base64.encodeBase64(out), "UTF-8");
	}

	@Override
	public String decrypt(String encryptStr, String decryptPass) throws Exception {
		// A wrong password or altered text usually makes doFinal throw on the padding check, and
		// the exception passes to the caller.
		byte[] in = Base64.decodeBase64(encryptStr.getBytes("UTF-8"));
		return new String(cipher(Cipher.DECRYPT_MODE, decryptPass).doFinal(in), "UTF-8");
	}
}
