/*
 * Shows a payment web page in a WebView and, when the screen closes, broadcasts the payment
 * outcome held in mPayResult as the "ErrorCode" extra. That result can be set from four places:
 * the page's "gamecenter" JavaScript bridge, the PayManager listener callback, a started URL
 * containing "success.do", and a broadcast on PAYMENTRESPONSE. The header back button, the
 * hardware back key and the page's closePage call all go through onBack and checkOrder. If payment
 * has succeeded they close at once. If only a bank success flag is set, the exit is held back
 * until the third press. The broadcast receiver is registered on the application context in init
 * and unregistered in onDestroy.
 */
package com.yy.gamesdk.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.gamesdk.callbacks.YYGameSDKCallback;
import com.yy.gamesdk.logic.Report;
import com.yy.gamesdk.payment.PayIAP;
import com.yy.gamesdk.payment.PayManager;
import com.yy.gamesdk.utils.util;
import com.yy.gamesdk.view.ActivityResizeForInput;

public class YYGPayWeb extends ResActivity implements View.OnClickListener, PayManager.PayListener {
    /**
     * Shared static layout params that make the WebView fill its parent; applied in init.
     */
    static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);

    /**
     * Action listened for by paymentNotify; an "ErrorCode" extra of 0 only sets the bank flag,
     * while any other value, or a missing extra (read as -1), closes the page.
     */
    public static final String PAYMENTRESPONSE = "com.com.yy.gamesdk.act.YYGPayWeb.payment";
    private static final String TAG = "YYAccount_WebViewDialog";
    
    /**
     * Back presses, counted while waiting on a bank result, at which checkOrder stops waiting and
     * lets the user leave.
     */
    private static final int MAX_PRESS_COUNT = 3;
    
    private String mUrl;
    private WebView mWebView;
    private LinearLayout mProgressBar;
    private ViewGroup mWebviewLayout;
    /**
     * Result sent in the closing broadcast: -1 until something reports success with 0. It is
     * volatile because JavaScript bridge calls and the receiver thread write it while the UI
     * thread reads it.
     */
    private volatile int mPayResult = -1;
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity, the
     * main thread; bridge methods use it to touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * 最后一次加载的页面是否是银联的取消充值的页面
     */
    private boolean mLastIsUnionCancelPage = false;
    /**
     * True once a bank or page result has arrived but mPayResult is not 0; checkOrder then keeps
     * the user on the page for a few more back presses.
     */
    private volatile boolean mPayFromBankSuccess = false;
    
    
    BroadcastReceiver paymentNotify = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PAYMENTRESPONSE)) {
                int rValue = intent.getIntExtra("ErrorCode", -1);
                if (rValue == 0) {
                    Log.i(TAG, "Pay from bank success.");
                    mPayFromBankSuccess = true;
                }else{
                    // A failure closes the page off the main thread; the broadcast carries the
                    // current mPayResult, not rValue.
                    new Thread(new Runnable() {
                        public void run() {
                            sendPaymentResult();
                            finish();
                        }
                    }).start();
                }
            }
        }
    };
    private ImageButton mBack;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = this.getIntent().getStringExtra("pay_url"); // 获得充值的url，由启动本activity的一方传过来
        mLastIsUnionCancelPage = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Views and layouts are looked up by resource name, so the layout must contain every
            // id used below.
            View root = inflater.inflate(getLayoutID("yyg_pay_webview"), null); 
            setContentView(root);
            mWebviewLayout = findViewById(getViewID("webviewlayout"));
            mWebView = findViewById(getViewID("webview"));
        
            
            TextView title = findViewById(getViewID("header_title"));
            title.setText("充值"); 
        
            Button headerRightbtn = findViewById(getViewID("header_rightbtn"));
            headerRightbtn.setVisibility(View.INVISIBLE);
            // Must run after setContentView, because init looks up the WebView and header views.
            init();
        ActivityResizeForInput.assistActivity(this);
    }
    
    @SuppressLint("SetJavaScriptEnabled") 
    private void init() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WeiboWebViewClient());
        mWebView.setLayoutParams(FILL);
        // Exposed to page scripts as "gamecenter"; WebView calls these methods on a background
        // thread, not the UI thread.
        Object obj = new Object() {
            @JavascriptInterface
            public void closePage() {
                Log.i(TAG, "closePage");
                // 关闭页面
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onBack();
                    }
                });
            }

            @JavascriptInterface
            @SuppressWarnings("unused")
            public void onPayResult(int resultcode) {
                // 充值结果
                Log.d(TAG, "onPayResult:" + resultcode);
                mPayResult = resultcode;
                // Set for any result code, so even a non-zero code makes later back presses wait
                // in checkOrder.
                mPayFromBankSuccess = true;
            }
            
            /**
             * 页面中的js调用，传入付费码，这里只打印日志
             */
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void onPaying(String payCode) {
                Log.d(TAG, "order id is:" + payCode);
            }
            

            @JavascriptInterface
            public void payFor10086 (final String paycode, final String extData) {
                // Runs on the main thread and starts the "IAP" payment with this activity; nothing
                // happens if no such payment is registered.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PayIAP payIap = (PayIAP) PayManager.getInstance().getPayment("IAP");
                        if (payIap != null) {
                            payIap.payWithData(YYGPayWeb.this, paycode, extData);
                        }
                    }
                });
            }

        };
        mWebView.addJavascriptInterface(obj, "gamecenter");
        PayManager.getInstance().registPayment(this, mWebView);
        Report.setWebView(mWebView);
        // Loads with caching off (see above), so every load and every retry in onPayResult fetches
        // the page again.
        mWebView.loadUrl(mUrl);
        registPaymentReceiver();
        
        mBack = findViewById(getViewID("header_back"));
        mBack.setOnClickListener(this);
        mProgressBar  = findViewById(getViewID("pay_loading_progressbar"));
        // Stays visible until the first onPageFinished hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        fixLoophole();
    }
    
    
    /**
     * android 3.0以上系统，webview存在searchBoxJavaBridge_漏洞，这里移除该接口
     */
    private void fixLoophole() {
        // removeJavascriptInterface exists only from API 11, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }
    
    /**
     * Common exit path: the callback runs only when checkOrder allows leaving, then hides the
     * spinner and closes through onBackPressed.
     */
    protected void onBack(){
        checkOrder(new YYGameSDKCallback<String>() {
            @Override
            public void callback(int code, String data) {
                mProgressBar.setVisibility(View.GONE);
                onBackPressed();
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on every resume but removed only in onDestroy.
        PayManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PayManager.getInstance().removeListener(this);
        unregistPaymentReceiver();
    }

    @Override
    public void onBackPressed() {
        // The result is broadcast before the activity finishes, so the launcher hears the outcome
        // on every exit through back.
        sendPaymentResult();
        super.onBackPressed();
    }

    private void sendPaymentResult() {
        Intent intent = new Intent();
        // This action differs from PAYMENTRESPONSE, so this activity's own receiver never hears
        // it.
        intent.setAction("com.duowan.mobile.gamesdk.action.pay.response");
        intent.putExtra("ErrorCode", mPayResult);
        util.getGlobalApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches and destroys the WebView; any exception is swallowed so teardown cannot crash.
        try {
            if (mWebviewLayout != null) {
                mWebviewLayout.removeView(mWebView);
            }
            if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.destroy();
            }
        } catch (Exception e) {
            // do nothing;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mBack.getId()) {
            // Disabled to stop repeated taps; checkOrder re-enables it when it decides to keep
            // waiting.
            v.setEnabled(false);
            onBack();
        }
    }
    

    @Override
    public void onPayResult(int resultCode) {
        // Success from PayManager is stored and closes the page; any other code reloads mUrl so
        // the user can try again.
        if (resultCode == 0) {
            mPayResult = resultCode;
            onBack();
        } else {
            mWebView.loadUrl(mUrl);
        }
    }
    
    private boolean registPaymentReceiver() {
        IntentFilter intentFilter = new IntentFilter(PAYMENTRESPONSE);
        // Registered on the application context, so it outlives the activity unless unregistered
        // in onDestroy.
        util.getGlobalApplicationContext().registerReceiver(paymentNotify, intentFilter);
        return true;
    }

    private void unregistPaymentReceiver() {
        util.getGlobalApplicationContext().unregisterReceiver(paymentNotify);
    }
    
    
    private class WeiboWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Redirect URL: " + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted URL: " + url);
            // Any page URL containing "success.do" counts as a successful payment.
            if (url.contains("success.do")) {
                // 进入成功页面，视为充值成功
                mPayResult = 0;
            }
            // If the previous finished page was the cancel page and the new one is not the
            // confirm-order page, the screen closes; otherwise the flag is cleared and loading
            // proceeds.
            if (mLastIsUnionCancelPage && !(url.contains("waphigh.bypay.cn") && url.contains("sureOrder.ac") )) {
                // 上一个页面是银联取消充值的页面，且当前不是确认订单页面，直接关闭界面
                onBackPressed();
            } else {
                mLastIsUnionCancelPage = false;
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished URL: " + url);
            super.onPageFinished(view, url);
            // 银联的取消充值的页面，这里只做标记，不直接关闭界面
            if (url.contains("waphigh.bypay.cn") && url.contains("toConfirm.ac")) {
                mLastIsUnionCancelPage = true;
            }
            mProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }
    
    private void checkOrder(YYGameSDKCallback<String> callback){        
        // Locks on the activity so concurrent exit attempts see a consistent result and counter.
        // Example: with mPayResult -1 and the bank flag set, presses 1 and 2 toast and re-enable
        // the button, and press 3 (3 < 3 is false) calls back with -1.
        synchronized (this) {
            if (mPayResult == 0){
                callback.callback(mPayResult, "");
            }else {
                if (mPayFromBankSuccess) {
                    mBackClickTimes++;
                    if (mBackClickTimes < MAX_PRESS_COUNT) {
                        util.toast_short("正在等待充值结果...");
                        mBack.setEnabled(true);
                        return;
                    }
                }
                callback.callback(-1, "");
            }
        }
    }
    
    /**
     * Counts only presses made while waiting on a bank result, and is never reset.
     */
    private int mBackClickTimes = 0;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the default handling cannot skip checkOrder.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理返回键
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
