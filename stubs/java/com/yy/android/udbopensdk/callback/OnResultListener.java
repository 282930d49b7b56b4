// Stand-in for the UDB sign-in SDK (com.yy.android.udbopensdk): answer callback, called on the main looper.
package com.yy.android.udbopensdk.callback;

public interface OnResultListener {
	void onResult(IUdbResult result);

	void onFail(String message);
}
