/*
 * Base64 helpers over java.util.Base64; decode uses the MIME decoder, which skips characters
 * outside the alphabet such as line breaks.
 */
package com.yy.gamesdk.utils;

import java.util.Base64;

/**
 * Base64编解码(标准字母表,不换行)
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** 解码,忽略文本中的空白和换行 */
	public static byte[] decode(String str) {
		return Base64.getMimeDecoder().decode(str.trim());
	}
}
