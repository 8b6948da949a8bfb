package com.pellezo.card.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key, the form the financing pages take their parameters in.
 */
public class JWRSA {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	/** PKCS#1 v1.5 padding takes 11 bytes of each block. */
	private static final int PADDING_BYTES = 11;

	/**
	 * Encrypts the text's UTF-8 bytes with the Base64 X.509 public key, block by block when the
	 * text is longer than one RSA block, and returns the joined blocks as Base64 (no line
	 * breaks).
	 */
	public static String encrypt(String content, String publicKey) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		int blockSize = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8 - PADDING_BYTES;
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = content.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
