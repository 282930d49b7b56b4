// Stand-in for the netroid HTTP library (com.duowan.mobile.netroid): timeout and retries of a request.
package com.duowan.mobile.netroid;

public class DefaultRetryPolicy {
	private final int mTimeoutMs;
	private final int mMaxRetries;
	private final float mBackoffMultiplier;

	public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
		mTimeoutMs = timeoutMs;
		mMaxRetries = Math.max(0, maxRetries);
		mBackoffMultiplier = backoffMultiplier;
	}

	/** Timeout of the given attempt (0 = first): each retry waits longer by the backoff multiplier. */
	public int getTimeoutMs(int attempt) {
		float t = mTimeoutMs;
		for (int i = 0; i < attempt; i++) t += t * mBackoffMultiplier;
		return (int) Math.min(Integer.MAX_VALUE, t);
	}

	public int getMaxRetries() {
		return mMaxRetries;
	}
}
