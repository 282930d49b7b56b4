/*
 * Declares storage for saved user accounts and a single guest record, plus a retrieval code saved
 * from two strings and read back as a Bitmap.
 */
package com.yy.gamesdk.logic;

import android.graphics.Bitmap;

import com.yy.gamesdk.data.UserInfo;

import java.util.List;

public interface IUserManager {
    
    public List<UserInfo> getUsers();
    
    public void saveUser(UserInfo user);
    
    public void removeUser(UserInfo user);
    
    public UserInfo getGuestInfo();
    
    public void removeGuestInfo(); 
    
    public void saveRetrieveCode(String yyCode, String strCode);
    
    public Bitmap getRetrieveCode();
}
