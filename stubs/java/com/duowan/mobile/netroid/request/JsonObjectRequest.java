// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): a request whose reply is a JSON object.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

import org.json.JSONObject;

/** GET when the body is null, else POST of the body as JSON. An empty reply is delivered as null. */
public class JsonObjectRequest extends Request<JSONObject> {
	private final JSONObject mBody;

	public JsonObjectRequest(String url, JSONObject body, Listener<JSONObject> listener) {
		super(body == null ? Method.GET : Method.POST, url, listener);
		mBody = body;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			return mBody == null ? null : mBody.toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new AuthFailureError(e.toString());
		}
	}

	@Override
	protected JSONObject parseResponse(byte[] data, String charset) throws Exception {
		String text = new String(data, charset).trim();
		return text.length() == 0 ? null : new JSONObject(text);
	}
}
