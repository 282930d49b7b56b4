package com.yy.gamesdk.net;

import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;

/** The SDK's one request queue. */
public class Netroid {
	private static RequestQueue sQueue;

	private Netroid() {
	}

	/** Makes the queue once. */
	public static synchronized void init() {
		if (sQueue == null) {
			sQueue = new RequestQueue();
		}
	}

	/** Adds a request to the queue, making the queue first when needed. */
	public static void addRequest(Request<?> request) {
		init();
		sQueue.add(request);
	}
}
