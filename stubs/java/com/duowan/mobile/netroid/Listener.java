// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): result callback of a request.
package com.duowan.mobile.netroid;

import android.util.Log;

/** Hears the outcome of one request, always on the main looper. */
public abstract class Listener<T> {
	public abstract void onSuccess(T response);

	public void onError(NetroidError error) {
		Log.e("Netroid", "request failed: " + (error == null ? "?" : error.getMessage()));
	}
}
