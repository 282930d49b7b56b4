/*
 * Hosts a web registration page in a WebView. The page can close the screen by calling
 * sendCommand("gamecenter", …) on the "external" JavaScript bridge, and the header back button
 * also finishes it. The WebView client keeps every navigation inside the WebView, removes two
 * bridge names at each page start, and shows a spinner while pages load. loginWithAccountInfo
 * turns a JSON string with "passport" and "acctInfo" into a UdbManager login and closes the screen
 * when that login reports back.
 */
package com.yy.gamesdk.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yy.gamesdk.logic.UdbManager;
import com.yy.gamesdk.logic.YYLoginListener;
import com.yy.gamesdk.view.ActivityResizeForInput;

import org.json.JSONObject;

public class YYRegisterActivity extends ResActivity {
    
    private static final String TAG = "YYRegisterActivity";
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
        // The title comes from a string resource, unlike the hard-coded pay title.
        title.setText(getStringID("yyg_regist"));
        mProgressBar = getViewByName("loading_progressbar");
        View headerRightbtn = getViewByName("header_rightbtn");
        headerRightbtn.setVisibility(View.GONE);
        View back = getViewByName("header_back");
        back.setOnClickListener(new View.OnClickListener() {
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
        // Page scripts reach this as "external"; only the "gamecenter" action closes the activity,
        // and param is ignored.
        Object obj = new Object() {
            @JavascriptInterface
            public void sendCommand(String action, String param) {
                if ("gamecenter".equals(action)) {
                    finish();
                }
            }
        };
        mWebView.addJavascriptInterface(obj, "external");
        mWebView.setWebViewClient(new WeiboWebViewClient());
        ActivityResizeForInput.assistActivity(this);
        mWebView.loadUrl(getPageUrl());
    }

    /**
     * Subclasses can override this to load another page.
     */
    protected String getPageUrl() {
        return "https://register.example/reg/wap/reg4Wap.do?appid=YOUR_APP_ID&mode=wap&action=3";
    }
    
    
      /**
       * Both keys must be non-null to be used; otherwise login is still attempted with empty
       * strings. Example: {"passport":"a","acctInfo":"b"} calls loginWithAccount with "a" and "b".
       * Malformed JSON is caught and printed, and no login happens.
       */
      private void loginWithAccountInfo(String jsonInfo) {
        try {
            String username = "";
            String passport = "";
              JSONObject json = new JSONObject(jsonInfo);
              if (!json.isNull("passport") && !json.isNull("acctInfo")) {
                  username = json.getString("passport");
                  passport = json.getString("acctInfo");
              }
              UdbManager.getInstance().loginWithAccount(this, username, passport, new YYLoginListener.UdbListener() {
                  @Override
                  public void onResult(int resultcode, Bundle args) {
                      // Finishes on every result, success or not.
                      finish();
                  }
              });
          } catch (Exception e) {
              e.printStackTrace();
          }
          
      }
      
      private class WeiboWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Redirect URL: " + url);
            // Returning false lets the WebView load the URL itself instead of handing it to
            // another app.
            return false;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted URL: " + url);
            // Removed at every page start, before the new page's scripts run.
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished URL: " + url);
            // The spinner is hidden at the end of each load, including redirects and error pages.
            mProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }
}
