package com.yy.gamesdk.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yy.gamesdk.common.Const;
import com.yy.gamesdk.view.ActivityResizeForInput;

/**
 * Forgot-password web page; shares the register screen's layout.
 */
public class YYForgetPasswordActivity extends ResActivity {

    private WebView mWebView;
    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        initView();
    }

    private void findView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(getLayoutID("yyg_register"), null);
        setContentView(root);
        TextView title = (TextView) getViewByName("header_title");
        title.setText("忘记密码");
        mProgressBar = getViewByName("loading_progressbar");
        getViewByName("header_rightbtn").setVisibility(View.GONE);
        getViewByName("header_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) getViewByName("webview");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        });
        ActivityResizeForInput.assistActivity(this);
        mWebView.loadUrl(Const.URL.FORGET_PASSWORD_URL);
    }
}
