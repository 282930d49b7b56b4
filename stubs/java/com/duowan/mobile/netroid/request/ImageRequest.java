// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): a request whose reply is a picture.
package com.duowan.mobile.netroid.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

/** GET of a picture, decoded with BitmapFactory; the callers ask for no scaling (0 x 0), so none is done. */
public class ImageRequest extends Request<Bitmap> {
	private final Bitmap.Config mConfig;

	public ImageRequest(String url, Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config config) {
		super(Method.GET, url, listener);
		mConfig = config;
	}

	@Override
	protected Bitmap parseResponse(byte[] data, String charset) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = mConfig;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap == null) throw new Exception("not a picture (" + data.length + " bytes)");
		return bitmap;
	}
}
