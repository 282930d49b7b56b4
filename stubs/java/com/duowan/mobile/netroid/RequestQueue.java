// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): worker threads that run requests with
// HttpURLConnection and deliver the results on the main looper.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
	private static final String TAG = "Netroid";
	private static final AtomicInteger sInFlight = new AtomicInteger();
	private static final AtomicInteger sThreadNo = new AtomicInteger();

	private final ExecutorService mPool;

	public RequestQueue() {
		mPool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "netroid-" + sThreadNo.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** Requests added to any queue whose result has not been delivered yet. */
	public static int inFlight() {
		return sInFlight.get();
	}

	public <T> Request<T> add(final Request<T> request) {
		sInFlight.incrementAndGet();
		// Each added request starts at once on one of four daemon threads and goes straight to
		// HttpURLConnection, with no cache lookup; netroid's own queue, like the Volley queue it
		// derives from, sends requests through cache and network dispatcher threads that only run
		// after the queue has been started.
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
		return request;
	}

	private <T> void perform(Request<T> request) {
		T result = null;
		NetroidError error = null;
		try {
			result = execute(request);
		} catch (NetroidError e) {
			error = e;
		} catch (Throwable e) {
			error = new NetroidError(e);
		}
		deliver(request, result, error);
	}

	private <T> T execute(Request<T> request) throws Exception {
		String url = request.getUrl();
		if (url == null || url.trim().length() == 0) throw new NetroidError("empty url");
		URL target = new URL(url);
		DefaultRetryPolicy policy = request.getRetryPolicy();
		byte[] body = request.getMethod() == Request.Method.POST ? request.getBody() : null;
		for (int attempt = 0; ; attempt++) {
			int timeout = policy.getTimeoutMs(attempt);
			HttpURLConnection conn = (HttpURLConnection) target.openConnection();
			byte[] data;
			int status;
			String charset;
			try {
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setUseCaches(false);
				if (request.getMethod() == Request.Method.POST) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", request.getBodyContentType());
					OutputStream out = conn.getOutputStream();
					if (body != null) out.write(body);
					out.close();
				}
				status = conn.getResponseCode();
				charset = charsetOf(conn.getContentType());
				InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				data = readAll(in);
			} catch (IOException e) {
				if (attempt >= policy.getMaxRetries()) throw new NetroidError(e);
				Log.w(TAG, "retry " + (attempt + 1) + " of " + request + ": " + e);
				continue;
			} finally {
				conn.disconnect();
			}
			if (status < 200 || status > 299) throw new NetroidError("HTTP " + status + " for " + request);
			try {
				return request.parseResponse(data, charset);
			} catch (Exception e) {
				throw new NetroidError("unparsable reply of " + request + ": " + e);
			}
		}
	}

	private static <T> void deliver(final Request<T> request, final T result, final NetroidError error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Listener<T> listener = request.getListener();
					if (listener == null) return;
					if (error != null) listener.onError(error);
					else listener.onSuccess(result);
				} finally {
					sInFlight.decrementAndGet();
				}
			}
		});
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "").trim();
			}
		}
		return "UTF-8";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) return new byte[0];
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
