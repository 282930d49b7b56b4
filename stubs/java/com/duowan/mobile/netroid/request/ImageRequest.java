// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): a request whose reply is a picture.
package com.duowan.mobile.netroid.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

/** GET of a picture, decoded with BitmapFactory and scaled down (power of two) to fit maxWidth x maxHeight (0 = any). */
public class ImageRequest extends Request<Bitmap> {
	private final int mMaxWidth;
	private final int mMaxHeight;
	private final Bitmap.Config mConfig;

	public ImageRequest(String url, Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config config) {
		super(Method.GET, url, listener);
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mConfig = config;
	}

	@Override
	protected Bitmap parseResponse(byte[] data, String charset) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = mConfig;
		if (mMaxWidth > 0 || mMaxHeight > 0) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			int sample = 1;
			while ((mMaxWidth > 0 && bounds.outWidth / (sample * 2) >= mMaxWidth)
					|| (mMaxHeight > 0 && bounds.outHeight / (sample * 2) >= mMaxHeight)) sample *= 2;
			opts.inSampleSize = sample;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap == null) throw new Exception("not a picture (" + data.length + " bytes)");
		return bitmap;
	}
}
