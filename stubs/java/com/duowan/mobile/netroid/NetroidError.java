// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): the error a request ends with.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {
	private static final long serialVersionUID = 1L;

	public NetroidError(String message) {
		super(message);
	}

	public NetroidError(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}
}
