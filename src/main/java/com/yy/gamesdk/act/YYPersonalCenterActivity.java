/*
 * Shows the current user's nickname and avatar, with a logout button and, for guest accounts only,
 * a button to convert the guest account. The user is read once in onCreate from UserManagerImp.
 * Conversion opens YYGGuestConvert for a result, and a successful result updates the nickname and
 * hides the convert button. Logout finishes the screen and then reports through the static
 * logoutCallback, which the caller must set beforehand.
 */
package com.yy.gamesdk.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.ImageRequest;
import com.yy.gamesdk.callbacks.YYGameSDKCallback;
import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.data.UserInfo;
import com.yy.gamesdk.logic.UserManagerImp;
import com.yy.gamesdk.net.Netroid;

public class YYPersonalCenterActivity extends ResActivity implements View.OnClickListener {

    private TextView nicknameText;
    private Button  logoutBtn;
    private ImageView headIv;
    private Button guestConvertBtn;
    private UserInfo currentUser;
    
    /**
     * Static hook set by whoever opens this screen; while it is null the logout button does
     * nothing.
     */
    public static YYGameSDKCallback<String> logoutCallback;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID("yyg_personal_center_activity"));
        // initView dereferences this, so a last user must exist before this screen opens.
        currentUser = UserManagerImp.getInstance().getLastUserInfo();
        findView();
        initView();
        
    }
    
    
    private void findView() {
        headIv = (ImageView) getViewByName("head_iv");
        nicknameText = (TextView) getViewByName("nickname_text");
        logoutBtn = (Button) getViewByName("logout_btn");
        guestConvertBtn  = (Button) getViewByName("guest_convert");
    }
    
    private void initView() {
        logoutBtn.setOnClickListener(this);
        guestConvertBtn.setOnClickListener(this);
        nicknameText.setText(currentUser.nickName);
        requestHeadImage(currentUser.favicon);
        if (currentUser instanceof GuestInfo) {
            guestConvertBtn.setVisibility(View.VISIBLE);
        } else {
            guestConvertBtn.setVisibility(View.GONE);
        }
    }
    
    private void requestHeadImage(String headUrl) {
        // The avatar is fetched asynchronously; on failure the bundled "yyg_logo128" drawable is
        // shown instead.
        ImageRequest request = new ImageRequest(headUrl, new Listener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap response) {
                headIv.setImageBitmap(response);
            }
            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                headIv.setImageResource(getDrawableID("yyg_logo128"));
            }
        }, 0, 0, Bitmap.Config.RGB_565);
        Netroid.addRequest(request);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data counts; the new nickname comes from the "PASSPORT"
        // extra.
        if (resultCode == RESULT_OK && null != data) {
            String nickname = data.getStringExtra("PASSPORT");
            nicknameText.setText(nickname);
            guestConvertBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == logoutBtn.getId()) {
            if (null != logoutCallback) {
                // The screen finishes before the callback runs, so the caller reacts with this
                // activity already closing.
                finish();
                logoutCallback.callback(0, "logout success!");
            }
        } else if (v.getId() == guestConvertBtn.getId()) {
            guestConvert();
        }
        
    }
    
    private void guestConvert() {
        Intent intent = new Intent(this,YYGGuestConvert.class);
        // Request code 0 is not checked in onActivityResult, so any result with RESULT_OK and data
        // updates the view.
        startActivityForResult(intent, 0);
    }
    
}
