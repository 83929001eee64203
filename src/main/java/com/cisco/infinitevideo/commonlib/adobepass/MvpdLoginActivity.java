/*
 * Shows the MVPD login page in a WebView with JavaScript enabled, loading the URL passed in the
 * intent extra "url". The outcome is reported to AccessEnablerManager through setLoginResult.
 * Success is detected when the WebView is about to load the Adobe Pass redirect URL. SSL errors,
 * page load errors and the back key report failure, and the activity closes in each of these
 * cases.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.utils.Log;
import com.amazon.android.Kiwi;
import com.amazon.android.activity.AmazonActivity;
import com.cisco.infinitevideo.commonlib.R;

import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled")
public class MvpdLoginActivity extends AmazonActivity {

    private static final String LOG_TAG = "MvpdLoginActivity";
    private WebView loginWebView;
    private final WebViewClient webViewClient = new WebViewClient() {

        // Set once success has been reported, so that an SSL or load error arriving after finish()
        // does not overwrite the result with a failure.
        boolean mFinished = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(LOG_TAG,"Loading URL: " + url);
            // The redirect constant is URL-decoded and then compared by exact string match.
            // Returning false still lets the WebView load the URL itself.
            if (url.equals(URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL))) {
                AccessEnablerManager.getInstance().setLoginResult(true);
                mFinished = true;
                finish();
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling stops the load instead of proceeding past the certificate error, and the
            // login is then treated as failed.
            handler.cancel();
            if(!mFinished){
                AccessEnablerManager.getInstance().setLoginResult(false);
            }
            finish();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            super.onReceivedError(view, errorCode, description, failingUrl);
            if(!mFinished){
                AccessEnablerManager.getInstance().setLoginResult(false);
            }
            finish();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, true);
        super.onCreate(savedInstanceState);

        Intent loginIntent = getIntent();
        String targetUrl = loginIntent.getStringExtra("url");

        setContentView(R.layout.adobe_pass_mvpd_login);

        // The WebView is looked up in the adobe_pass_mvpd_login layout set just above, so
        // setContentView must come first.
        loginWebView = (WebView)findViewById(R.id.mvpd_login_webview);
        loginWebView.setWebViewClient(webViewClient);

        WebSettings browserSettings = loginWebView.getSettings();
        browserSettings.setJavaScriptEnabled(true);
        browserSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        loginWebView.loadUrl(targetUrl);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with the back key always counts as a failed login.
        AccessEnablerManager.getInstance().setLoginResult(false);
    }
}
