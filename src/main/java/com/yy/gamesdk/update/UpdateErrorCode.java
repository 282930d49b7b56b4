package com.yy.gamesdk.update;

/**
 * 版本检查的结果
 */
public enum UpdateErrorCode {
	/** 已是最新版本 */
	NO_UPDATE,
	/** 有新版本,用户选择更新(已打开下载地址) */
	UPDATE_ACCEPTED,
	/** 有新版本,用户选择以后再说 */
	UPDATE_REFUSED,
	/** 游戏详情中没有版本信息 */
	ERROR
}
