/*
 * Keeps the device's remembered accounts, guest and full, in memory and mirrored to a JSON file.
 * The list is loaded from that file when the instance is built. saveUser merges an entry and
 * rewrites the file on a new thread, while removeUser rewrites it on the caller's thread. Entries
 * are re-sorted by UserComparator after every merge, and index 0 is treated as the last user. It
 * also draws a guest's account id and recovery code onto a screen-sized image, saves it to
 * storage, reads it back, and picks a display name for a user.
 */
package com.yy.gamesdk.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.data.UserComparator;
import com.yy.gamesdk.data.UserInfo;
import com.yy.gamesdk.data.YYUserInfo;
import com.yy.gamesdk.utils.PathUtil;
import com.yy.gamesdk.utils.Singleton;
import com.yy.gamesdk.utils.StringUtil;
import com.yy.gamesdk.utils.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManagerImp implements IUserManager {
	/**
	 * Replaced by the file contents in the constructor, changed by updateUserInfo and removeUser,
	 * and handed out directly by getUsers, so callers see later changes.
	 */
	private List<UserInfo> mUserInfos = new ArrayList<UserInfo>();
	
	private static final Singleton<UserManagerImp> SINGLETON = new Singleton<UserManagerImp>() {
		@Override
		protected UserManagerImp create() {
			return new UserManagerImp();
		}
	};
	
	public static UserManagerImp getInstance()
	{
		return SINGLETON.get();
	}
	
	/**
	 * Construction reads and parses the user file on the calling thread.
	 */
	public UserManagerImp()
	{
		mUserInfos = readUserInfosFromFile();
	}
	
	@Override
	public List<UserInfo> getUsers() {
		return mUserInfos;
	}
	
	/**
	 * Index 0 is whichever entry UserComparator sorts first; returns null for an empty list.
	 */
	public UserInfo getLastUserInfo()
	{
		if(null != mUserInfos && mUserInfos.size() > 0)
			return mUserInfos.get(0);
		return null;
	}
	
	/**
	 * Drops the first stored guest entry, then merges user and schedules the file write.
	 */
	public void updateUserToLast(UserInfo user)
	{
		removeGuestInfo();
		saveUser(user);
	}

	/**
	 * A null user is ignored. The merge runs on the caller's thread under the lock, while the
	 * write runs on a new thread and serializes mUserInfos as it stands when that thread runs.
	 */
	@Override
	public void saveUser(final UserInfo userInfo) {
		if(null != userInfo)
		{
			updateUserInfo(userInfo);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					writeUserInfoToFile(mUserInfos);
				}
			}).start();
		}
	}
	
	/**
	 * Matching uses UserInfo.equals. A match is updated in place through setUserInfo, otherwise
	 * newUser itself is appended; the list is re-sorted in both cases.
	 */
	private synchronized void updateUserInfo(UserInfo newUser)
	{
		for(UserInfo user : mUserInfos)
		{
			if(newUser.equals(user))
			{
				user.setUserInfo(newUser);
				Collections.sort(mUserInfos, new UserComparator());
				return;
			}
		}
		mUserInfos.add(newUser);
		Collections.sort(mUserInfos, new UserComparator());
	}

	/**
	 * Only renders the id and code into the recovery image; the code is not kept anywhere else
	 * here.
	 */
	@Override
	public void saveRetrieveCode(String userId, String code) {
		createRetrieveCodeImage(userId, code);
	}

	/**
	 * Removes the first entry equal to userInfo, then rewrites the file synchronously even when
	 * nothing matched.
	 */
	@Override
	public synchronized void removeUser(UserInfo userInfo) {
		UserInfo temp = null;
		for(UserInfo user : mUserInfos)
		{
			if(user.equals(userInfo))
			{
				temp = user;
				break;
			}
		}
		if(null != temp)
		{
			mUserInfos.remove(temp);
		}
		
		writeUserInfoToFile(mUserInfos);
	}
	
	private synchronized boolean writeUserInfoToFile(List<UserInfo> userInfos)
	{
		String userJson = usersToJson(userInfos);
		util.writeStringToFile(userJson, PathUtil.getUserInfoPath());
		return true;
	}
	
	private List<UserInfo> readUserInfosFromFile()
	{
		String readStr = util.readStringFromFile(PathUtil.getUserInfoPath());
		return stringToUserList(readStr);
	}
	
	/**
	 * Every entry gets the common fields; "type" is "guest" or "yy" with that subclass's extra
	 * fields. Any other subclass gets no type and is skipped on reload. A JSONException ends the
	 * loop, so the failing entry and all later ones are left out.
	 */
	private String usersToJson(List<UserInfo> userInfos)
	{
		JSONArray array = new JSONArray();
		JSONObject obj = null;
		try {
			for(UserInfo userInfo : userInfos) 
			{
				obj = new JSONObject();
				obj.put("userId", userInfo.userId);
				obj.put("nickName", userInfo.nickName);
				obj.put("favicon", userInfo.favicon);
				obj.put("cellphone", userInfo.cellphone);
				obj.put("email", userInfo.email);
				obj.put("sex", userInfo.sex);
				obj.put("time", userInfo.time);
				
				if(userInfo instanceof GuestInfo)
				{
					GuestInfo gInfo = (GuestInfo)userInfo;
					obj.put("type", "guest");
					obj.put("pwd", gInfo.pwd);
					obj.put("flag", gInfo.flag);
				}
				else if(userInfo instanceof YYUserInfo)
				{
					YYUserInfo yInfo = (YYUserInfo)userInfo;
					obj.put("type", "yy");
					obj.put("passport", yInfo.passport);
					obj.put("yyuid", yInfo.yyuid);
				}
				
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return array.toString(); 
	}
	
	/**
	 * Rebuilds each subclass from "type" and skips unknown or missing types. An unreadable or
	 * non-array string, such as when the file is absent, is caught and yields the entries parsed
	 * so far, possibly none.
	 */
	private List<UserInfo> stringToUserList(String str)
	{
		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		try
		{
			JSONArray array = new JSONArray(str);
			JSONObject obj = null;
			UserInfo userInfo = null;
			if(null != array)
			{
				for(int i = 0; i < array.length(); i++)
				{
					obj = array.getJSONObject(i);
					String type = obj.optString("type");
					
					if(type.equals("guest"))
					{
						GuestInfo temp = new GuestInfo();
						temp.pwd = obj.optString("pwd");
						temp.flag = obj.optInt("flag");
						userInfo = temp;
					}
					else if(type.equals("yy"))
					{
						YYUserInfo temp = new YYUserInfo();
						temp.passport = obj.optString("passport");
						temp.yyuid = obj.optLong("yyuid");
						userInfo = temp;
					}
					else
					{
						continue;
					}
					
					userInfo.userId = obj.optString("userId");
					userInfo.nickName = obj.optString("nickName");
					userInfo.favicon = obj.optString("favicon");
					userInfo.cellphone = obj.optString("cellphone");
					userInfo.email = obj.optString("email");
					userInfo.sex = obj.optInt("sex");
					userInfo.time = obj.optLong("time");
					// from is not part of the saved JSON, so every reloaded entry is marked
					// FROM_LOCAL.
					userInfo.from = UserInfo.FROM_LOCAL;
					userInfos.add(userInfo);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return userInfos;
	}

	/**
	 * Removes only the first guest found; removeUser re-enters the same lock, which Java allows,
	 * and writes the file.
	 */
	@Override
	public synchronized void removeGuestInfo() {
		for(int i = 0; i < mUserInfos.size(); i++)
		{
			UserInfo info = mUserInfos.get(i);
			if(info instanceof GuestInfo)
			{
				removeUser(info);
				break;
			}
		}
	}
	
	@Override
	public UserInfo getGuestInfo() {
		for(int i = 0; i < mUserInfos.size(); i++)
		{
			UserInfo info = mUserInfos.get(i);
			if(info instanceof GuestInfo)
			{
				return info;
			}
		}
		
		return null;
	}

	/**
	 * Same path createRetrieveCodeImage writes; returns null until that image exists.
	 */
	@Override
	public Bitmap getRetrieveCode() {
		String imagePath = PathUtil.getAvailableStoragePath() + "retrievecode.png";
		File file = new File(imagePath);
		Bitmap bitmap = null;
		if (file.exists())
		{
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		
		return bitmap;
	}
	
	/**
	 * Draws a screen-sized RGB_565 image in three bands. A blue header is sized to the logo plus
	 * 16dp above and below, and a blue footer to the wrapped description plus 16dp padding. The
	 * white middle holds four centered lines that alternate titles and values.
	 */
	private void createRetrieveCodeImage(String accountCode, String retrieveCode)
	{
		Context context = util.getGlobalApplicationContext();
		int screenHeight = util.getScreenHeightPx(context);
		int screenWidth = util.getScreenWidthPx(context);
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#4B9FE0"));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		
		//创建上部分
		Drawable iconIv = context.getResources().getDrawable(
				util.getResourceIdByName("drawable", "yyg_logo128_wenzi"));
		int iconTBPadding = util.dp2px(context, 16);
		//背景
		Rect iconRect = new Rect(0, 0, screenWidth, iconIv.getIntrinsicHeight() + iconTBPadding * 2);
		canvas.drawRect(iconRect, paint);
		//图标
		int iconLeft = ((iconRect.width() - iconIv.getIntrinsicWidth())) / 2;
		iconIv.setBounds(iconLeft, iconTBPadding, iconLeft + iconIv.getIntrinsicWidth(), iconTBPadding + iconIv.getIntrinsicHeight());
		iconIv.draw(canvas);
		
		//创建下部分
		int descTBPadding = util.dp2px(context, 16);
		TextPaint textPaint = new TextPaint();
		textPaint.setARGB(0xFF, 0x00, 0x00, 0x00);
		textPaint.setTextSize(util.dp2px(context, 16));
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		// Wraps to the header width minus 16dp on each side, matching the translate used to draw
		// it.
		StaticLayout descTextlayout = new StaticLayout("此图为YY游戏平台临时账号恢复码,用于恢复你创建的临时账号", textPaint, iconRect.width() - iconTBPadding * 2,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		//背景
		int descRectY = screenHeight - descTextlayout.getHeight() - descTBPadding * 2;
		Rect descRect = new Rect(0, descRectY, screenWidth, screenHeight);
		canvas.drawRect(descRect, paint);
		//文字
		canvas.save();
		canvas.translate(iconTBPadding, descRectY + descTBPadding);
		descTextlayout.draw(canvas);
		canvas.restore();
		
		//创建中间部分
		//背景
		int centerTopY = iconRect.height();
		int centerBottom = screenHeight - descRect.height();
		Rect centerRect = new Rect(0, centerTopY, screenWidth, centerBottom);
		paint.setColor(Color.WHITE);
		canvas.drawRect(centerRect, paint);
		//文字
		textPaint.setTextSize(util.dp2px(context, 24));
		int centerPaddingTop = util.dp2px(context, 16);
		int fontHeight = util.getFontHeight(textPaint);
		// Centers four lines and three gaps in the middle band. Example: band 1000px, fontHeight
		// 30, padding 40 puts the first baseline at header height + (1000 - 120 - 120) / 2 =
		// header + 380.
		int accountTextY = iconRect.height() + (centerRect.height() - fontHeight * 4 - centerPaddingTop * 3) / 2;
		//临时账号标题
		textPaint.setColor(Color.parseColor("#4B9FE0"));
		String actitleStr = "临时账号";
		canvas.drawText(actitleStr,
				(screenWidth - textPaint.measureText(actitleStr)) / 2, accountTextY, textPaint);
		//恢复码标题
		String passtitleStr = "恢复码";
		canvas.drawText(passtitleStr, (screenWidth - textPaint.measureText(passtitleStr)) / 2,
				accountTextY + (fontHeight + centerPaddingTop) * 2, textPaint);
		textPaint.setTextSize(util.dp2px(context, 20));
		textPaint.setColor(Color.BLACK);
		//临时账号
		canvas.drawText(accountCode, (screenWidth - textPaint.measureText(accountCode)) / 2,
				accountTextY + (fontHeight + centerPaddingTop), textPaint);
		//恢复码
		canvas.drawText(retrieveCode, (screenWidth - textPaint.measureText(retrieveCode)) / 2,
				accountTextY + (fontHeight + centerPaddingTop) * 3, textPaint);
		
		//保存到本地
		util.saveBitmapToSdCard(bitmap, PathUtil.getAvailableStoragePath() + "retrievecode.png");
	}
	
	/**
	 * Fallback order: empty for null, then nickName, then "guest" for guests, then passport and
	 * then the numeric yyuid for full accounts; any other subclass without a nickname gets "".
	 */
	public static String getDisplayName(UserInfo user)
	{
		String displayName = "";
		if(null == user)
		{
			displayName = "";
		}
		else if(!StringUtil.isNullOrEmpty(user.nickName))
		{
			displayName = user.nickName;
		}
		else if(user instanceof GuestInfo)
		{
			displayName = "guest";
		}
		else if(user instanceof YYUserInfo)
		{
			YYUserInfo tmpUser = (YYUserInfo)user;
			if(!StringUtil.isNullOrEmpty(tmpUser.passport))
			{
				displayName = tmpUser.passport;
			}
			else
			{
				displayName = "" + tmpUser.yyuid;
			}
		}
		return displayName;
	}
}
