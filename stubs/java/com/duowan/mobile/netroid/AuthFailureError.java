// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): error thrown while building a request's parameters.
package com.duowan.mobile.netroid;

public class AuthFailureError extends NetroidError {
	private static final long serialVersionUID = 1L;

	public AuthFailureError(String message) {
		super(message);
	}
}
