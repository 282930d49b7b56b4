/*
 * Sorts users by time in descending order; equal times compare as 0, so a stable sort keeps their
 * order.
 */
package com.yy.gamesdk.data;

import java.util.Comparator;

/**
 * 按最后登录时间排序,最新的在前
 */
public class UserComparator implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo lhs, UserInfo rhs) {
		return Long.compare(rhs.time, lhs.time);
	}
}
