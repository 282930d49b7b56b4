// Stand-in for the UDB sign-in SDK (com.yy.android.udbopensdk): the second factor of a pending login (picture code).
package com.yy.android.udbopensdk.entity;

public class DynamicToken {
	private String picCodeId;
	private String picCode;

	/** id: the strInternalId of the picture shown; code: what the user typed. */
	public void setLoginPicCode(String id, String code) {
		picCodeId = id;
		picCode = code;
	}

	public String getPicCodeId() {
		return picCodeId;
	}

	public String getPicCode() {
		return picCode;
	}
}
