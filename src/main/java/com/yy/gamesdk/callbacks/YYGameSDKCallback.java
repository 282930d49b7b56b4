package com.yy.gamesdk.callbacks;

/**
 * SDK接口的结果回调
 *
 * @param <T> 结果数据类型
 */
public interface YYGameSDKCallback<T> {

	/**
	 * @param code 结果码,0为成功
	 * @param data 结果数据
	 */
	void callback(int code, T data);
}
