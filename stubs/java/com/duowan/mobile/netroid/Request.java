// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): one HTTP request and how its reply becomes T.
package com.duowan.mobile.netroid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class Request<T> {
	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	private final int mMethod;
	private final String mUrl;
	private final Listener<T> mListener;
	private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

	public Request(int method, String url, Listener<T> listener) {
		mMethod = method;
		mUrl = url;
		mListener = listener;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public Listener<T> getListener() {
		return mListener;
	}

	public void setRetryPolicy(DefaultRetryPolicy policy) {
		mRetryPolicy = policy;
	}

	public DefaultRetryPolicy getRetryPolicy() {
		return mRetryPolicy;
	}

	/** Form fields of a POST; null sends no fields. */
	protected Map<String, String> getParams() throws AuthFailureError {
		return null;
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The POST body: getParams() URL-encoded in UTF-8 ("k=v&k2=v2"), or null. */
	public byte[] getBody() throws AuthFailureError {
		Map<String, String> params = getParams();
		if (params == null || params.isEmpty()) return null;
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			return sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AuthFailureError(e.toString());
		}
	}

	/** Turns the bytes of a 2xx reply into the result; any exception is delivered to onError. */
	protected abstract T parseResponse(byte[] data, String charset) throws Exception;

	@Override
	public String toString() {
		return (mMethod == Method.POST ? "POST " : "GET ") + mUrl;
	}
}
