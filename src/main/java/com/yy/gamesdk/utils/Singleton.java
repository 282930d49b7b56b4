/*
 * Lazy holder that calls create under the holder's lock; it calls create again only if an earlier
 * call returned null.
 */
package com.yy.gamesdk.utils;

/**
 * 延迟创建的单例持有者,子类实现create()
 */
public abstract class Singleton<T> {

	private T mInstance;

	protected abstract T create();

	public final T get() {
		synchronized (this) {
			if (mInstance == null) {
				mInstance = create();
			}
			return mInstance;
		}
	}
}
