/*
 * Encrypts and decrypts UTF-8 text for the SDK server with Sdes triple DES under the fixed KEY,
 * carrying the ciphertext as Base64.
 */
package com.yy.gamesdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * 与SDK服务器通讯用的3DES加解密:UTF-8文本,密文以Base64表示
 */
public class DES3 {

	/** 24字节密钥(占位) */
	public static final String KEY = "REPLACE_WITH_SDK_KEY_24B";

	public static String encryptThreeDESECB(String plain) throws Exception {
		byte[] enc = Sdes.des3EncodeECB(KEY.getBytes(StandardCharsets.UTF_8),
				plain.getBytes(StandardCharsets.UTF_8));
		return Base64Util.encode(enc);
	}

	/**
	 * Throws if the input is not valid Base64, or if the padding check fails while decrypting.
	 */
	public static String decryptThreeDESECB(String b64) throws Exception {
		byte[] dec = Sdes.des3DecodeECB(KEY.getBytes(StandardCharsets.UTF_8),
				Base64Util.decode(b64));
		return new String(dec, StandardCharsets.UTF_8);
	}
}
