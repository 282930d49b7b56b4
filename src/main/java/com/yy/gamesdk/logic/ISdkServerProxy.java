/*
 * Contract for the asynchronous SDK server calls: creating, signing in, retrieving and converting
 * guests, and signing in YY users by token. Each answer arrives through an ISdkServerCallback, as
 * a GuestInfo for guest creation and retrieval and as an SdkResponse otherwise.
 */
package com.yy.gamesdk.logic;

import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.data.SdkResponse;

/**
 * Calls to the SDK server (reg_guest, guest_login, guest_recover, guest_formal, yy_login).
 */
public interface ISdkServerProxy {
	void guestCreate(String gameid, String mid, ISdkServerCallback<GuestInfo> callback);

	void guestLogin(String userId, String pwd, String gameId, ISdkServerCallback<SdkResponse> callback);

	void guestRetrieve(String userId, String retrieveCode, ISdkServerCallback<GuestInfo> callback);

	void guestConvert(String gameid, String userId, String pwd, String token,
			String id1, String id2, String id3, String id4, String stat, String sig,
			ISdkServerCallback<SdkResponse> callback);

	void yyLogin(String gameid, String token, ISdkServerCallback<SdkResponse> callback);
}
