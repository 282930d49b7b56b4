/*
 * Guest account: a UserInfo plus the guest's password, retrieve code and a flag. Copying and
 * equality are extended for guests. Two guests are equal exactly when their userIds are equal,
 * both null included, and hashCode follows the same rule.
 */
package com.yy.gamesdk.data;

/**
 * 游客账号
 */
public class GuestInfo extends UserInfo {

	private static final long serialVersionUID = -2587645932315470172L;

	public String pwd = "";
	/** 找回码 */
	public String retCode = "";
	public int flag;

	@Override
	public void setUserInfo(UserInfo userInfo) {
		super.setUserInfo(userInfo);
		// Guest-only fields are copied only from another guest; a plain UserInfo leaves them
		// unchanged.
		if (userInfo instanceof GuestInfo) {
			GuestInfo tmpInfo = (GuestInfo) userInfo;
			this.pwd = tmpInfo.pwd;
			this.retCode = tmpInfo.retCode;
			this.flag = tmpInfo.flag;
		}
	}

	/** 同一userId的游客视为同一账号 */
	@Override
	public boolean equals(Object userInfo) {
		if (userInfo instanceof GuestInfo) {
			String otherId = ((GuestInfo) userInfo).userId;
			return userId == null ? otherId == null : userId.equals(otherId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return userId == null ? 0 : userId.hashCode();
	}
}
