/*
 * Unchecked exception for an SDK call made with a null callback; the no-argument form carries a
 * fixed message.
 */
package com.yy.gamesdk.callbacks;

/**
 * 调用SDK接口时传入的回调为null
 */
public class YYGameSDKCallbackNullException extends RuntimeException {

	private static final long serialVersionUID = 3318702462516482931L;

	public YYGameSDKCallbackNullException() {
		super("YYGameSDKCallback must not be null");
	}

	public YYGameSDKCallbackNullException(String msg) {
		super(msg);
	}
}
