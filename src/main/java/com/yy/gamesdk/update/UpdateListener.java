/*
 * Receives the single outcome of an UpdateHelp.update run, with a readable description.
 */
package com.yy.gamesdk.update;

/**
 * 版本检查结束的回调,每次检查只回调一次
 */
public interface UpdateListener {
	void onUpdateComplete(UpdateErrorCode code, String desc);
}
