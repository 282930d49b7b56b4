package com.yy.gamesdk.logic;

/**
 * Answer of an SDK server call, delivered on the main thread. code is the server's "sta"
 * (1 = success, 0 = network or parse failure).
 */
public interface ISdkServerCallback<T> {
	void onResult(int code, String msg, T data);
}
