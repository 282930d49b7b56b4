package com.yy.gamesdk.act;

import android.os.Bundle;
import android.widget.TextView;

import com.yy.gamesdk.common.Const;

/**
 * Forgot-password web page: the register screen with its own title and address.
 */
public class YYForgetPasswordActivity extends YYRegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) getViewByName("header_title")).setText("忘记密码");
    }

    @Override
    protected String getPageUrl() {
        return Const.URL.FORGET_PASSWORD_URL;
    }
}
