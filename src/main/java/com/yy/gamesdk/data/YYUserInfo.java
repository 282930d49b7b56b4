/*
 * Adds a passport string and a numeric yyuid to UserInfo; setUserInfo copies them after the base
 * fields only when the source is also a YYUserInfo, and equals compares yyuid alone.
 */
package com.yy.gamesdk.data;

public class YYUserInfo extends UserInfo{
    
    private static final long serialVersionUID = -1166220100587196228L;

    public String passport = "";
    public long yyuid;

	public void setUserInfo(UserInfo userInfo) {
		super.setUserInfo(userInfo);
		if(userInfo instanceof YYUserInfo){
			YYUserInfo tmpInfo = (YYUserInfo)userInfo;
			this.passport = tmpInfo.passport;
			this.yyuid = tmpInfo.yyuid;
		}
	}

	@Override
	public boolean equals(Object userInfo) {
		if(userInfo instanceof YYUserInfo){
			return ((YYUserInfo)userInfo).yyuid == yyuid;
		}
		return false;
	}
}
