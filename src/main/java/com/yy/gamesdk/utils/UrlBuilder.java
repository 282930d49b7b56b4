/*
 * Builds URLs with UTF-8 form-encoded parameters. They are either appended in order to a base URL
 * or joined from a map with no base.
 */
package com.yy.gamesdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 拼接带参数的URL,参数值按UTF-8进行URL编码
 */
public class UrlBuilder {

	private final String mBaseUrl;
	/**
	 * Pairs are kept in a list, so duplicate keys are all emitted, in insertion order.
	 */
	private final List<String[]> mParams = new ArrayList<String[]>();

	public UrlBuilder(String baseUrl) {
		mBaseUrl = baseUrl;
	}

	public UrlBuilder add(String key, String value) {
		mParams.add(new String[] { key, value });
		return this;
	}

	public UrlBuilder add(String key, int value) {
		return add(key, String.valueOf(value));
	}

	/** base + "?k=v&k2=v2" */
	public String build() {
		StringBuilder sb = new StringBuilder(mBaseUrl);
		for (int i = 0; i < mParams.size(); i++) {
			// The first pair gets '?' and later ones '&'. For example, base a with (x,1) and (y,2)
			// gives a?x=1&y=2, and a base that already has a query would get a second '?'.
			sb.append(i == 0 ? '?' : '&').append(encode(mParams.get(i)[0])).append('=').append(encode(mParams.get(i)[1]));
		}
		return sb.toString();
	}

	/** 将参数拼成"k=v&k2=v2"(URL编码,UTF-8) */
	public static String makeUrl(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null)
			return "";
		// Pairs follow the map's iteration order, and keys are encoded the same way as values.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		// A null key or value encodes as an empty string, so it appears as "k=".
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
