// Stand-in for the maker's analytics SDK (com.yy.sdk): extra key/value facts of one event.
package com.yy.sdk.report.entity;

public class ExtraInfo {
	private final String mKey;
	private final String mValue;

	public ExtraInfo(String key, String value) {
		mKey = key;
		mValue = value;
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}
}
