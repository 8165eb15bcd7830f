/*
 * Shows one of three bundled HTML documents in a WebView, chosen by an int extra that defaults to
 * the privacy terms. A progress bar follows the page load through both web clients. Any URL
 * containing ".apk" also opens through an external ACTION_VIEW intent.
 */
package com.brasavel.capsule.ui.launch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.constants.Extras;

public class PrivacyPolicyActivity extends BaseActivity{
    private static final int REQUEST_REGISTER = 101;
    @ViewInject(R.id.webview)
    private WebView mWebview;
    @ViewInject(R.id.progressbar)
    private ProgressBar mPb;
    private String url = "";
    private String apkTag = ".apk";
    private int mTermsFlag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_webview, R.string.privacy_policy_title, true);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // A missing extra selects the privacy terms.
        mTermsFlag = intent.getIntExtra(Extras.TERMS_FLAG, Extras.PRIVACY_TERMS);
        initView();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // Colour 0 is fully transparent, so the layout behind the WebView shows through.
        mWebview.setBackgroundColor(0);
        WebSettings setting = mWebview.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setTextSize(WebSettings.TextSize.NORMAL);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        setting.setDefaultTextEncodingName("utf-8");
        setting.setDomStorageEnabled(true);
        mPb.setVisibility(android.view.View.VISIBLE);
        mPb.setMax(100);
        // Any flag other than the privacy or cookies value falls through to the terms of service
        // page.
        if (mTermsFlag == Extras.PRIVACY_TERMS){
            mWebview.loadUrl("file:///android_asset/oaxis_privacy_terms.html");
        }else if (mTermsFlag == Extras.COOKIES_TERMS){
            mWebview.loadUrl("file:///android_asset/oaxis_cookies_terms.html");
        }else {
            mWebview.loadUrl("file:///android_asset/oaxis_terms_of_service.html");
        }
        mWebview.setWebViewClient(new myWebViewClient());
        mWebview.setWebChromeClient(new myWebChromeClient());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bar is shown again for each navigation inside the WebView.
            mPb.setVisibility(android.view.View.VISIBLE);
            mPb.setMax(100);
            // Returning the default result leaves the WebView to load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A substring check, so "x.apk?y" matches as well; an external viewer is launched
            // while the WebView keeps loading.
            if (url.contains(apkTag)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar when a page finishes, even if no progress update reported 100.
            if (mPb.getVisibility() == android.view.View.VISIBLE) {
                mPb.setVisibility(android.view.View.GONE);
            }
        }
    }

    private class myWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mPb.setProgress(newProgress);
            // Anything below 100 keeps the bar visible, so a new load shows it again.
            if(newProgress == 100){
                mPb.setVisibility(android.view.View.GONE);
            }else{
                mPb.setVisibility(android.view.View.VISIBLE);
            }
            mPb.postInvalidate();
            super.onProgressChanged(view, newProgress);
        }
    }
}
