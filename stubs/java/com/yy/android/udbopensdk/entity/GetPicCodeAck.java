// Stand-in for the UDB sign-in SDK (com.yy.android.udbopensdk): a new picture of the pending login's code.
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class GetPicCodeAck implements IUdbResult {
	/** Id of this picture; goes back in DynamicToken.setLoginPicCode. */
	public String strInternalId;
	/** PNG bytes. */
	public byte[] imgByte;

	@Override
	public String toString() {
		return "GetPicCodeAck{id=" + strInternalId + ", png=" + (imgByte == null ? 0 : imgByte.length) + " bytes}";
	}
}
