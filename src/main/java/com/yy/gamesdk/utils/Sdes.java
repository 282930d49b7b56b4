/*
 * Triple DES in ECB mode with PKCS5 padding. Both directions share doFinal, which builds a new
 * Cipher for each call, so no cipher state is shared between calls.
 */
package com.yy.gamesdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede/ECB/PKCS5Padding)加解密,密钥为24字节
 */
public class Sdes {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	public static byte[] des3EncodeECB(byte[] key, byte[] data) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] des3DecodeECB(byte[] key, byte[] data) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] doFinal(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, ALGORITHM));
		// Padding grows the output to the next multiple of 8 bytes; for example, 10 bytes in give
		// 16 out, and 16 bytes in give 24.
		return cipher.doFinal(data);
	}
}
