// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): a request whose reply is text.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

public class StringRequest extends Request<String> {
	public StringRequest(int method, String url, Listener<String> listener) {
		super(method, url, listener);
	}

	@Override
	protected String parseResponse(byte[] data, String charset) throws Exception {
		return new String(data, charset);
	}
}
