/*
 * Loads one page into a WebView with JavaScript and DOM storage on, keeping every followed link
 * inside the same view. The bar shows the title extra when one is given, otherwise each page title
 * as it arrives. Back, by key or the iv_back view, walks the WebView history before leaving. The
 * share button shows only when a share title was passed, and it shares the first loaded URL, not
 * the page currently shown.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.tools.ShareUtils;

/**
 * Web page screen (banners, help, agreements, events). Extras: "url", optional "title" (else the
 * page title is shown), "image_url", and share title/content which enable the share button.
 */
public class ForumActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_IMAGE_URL = "image_url";
    private static final String EXTRA_SHARE_TITLE = "share_title";
    private static final String EXTRA_SHARE_CONTENT = "share_content";

    private WebView mWebView;
    private TextView mShareTv;
    private String mUrl;

    public static void start(Context context, String url) {
        // Passes no share title or content, so the share button stays hidden.
        start(context, url, null, null);
    }

    /**
     * Neither start method sets the title or image extras, so screens opened through them take
     * their title from the page.
     */
    public static void start(Context context, String url, String shareTitle, String shareContent) {
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHARE_TITLE, shareTitle);
        intent.putExtra(EXTRA_SHARE_CONTENT, shareContent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        setBackClick();
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setBarTitle(title);
        }
        mShareTv = (TextView) findViewById(R.id.tv_share);
        // Only the share title decides visibility; an empty share content still shows the button.
        boolean canShare = !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_SHARE_TITLE));
        mShareTv.setVisibility(canShare ? View.VISIBLE : View.GONE);
        mShareTv.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title is the extra captured above, so a title given by the caller is never
                // replaced by page titles.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    setBarTitle(pageTitle);
                }
            }
        });
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // The back view first pops WebView history; only on the first page does it fall through to
        // BaseActivity.
        if (v.getId() == R.id.iv_back && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (v == mShareTv) {
            // Shares mUrl, the URL first loaded, even after the user has navigated elsewhere.
            ShareUtils.shareVideo(this, getIntent().getStringExtra(EXTRA_SHARE_TITLE),
                    getIntent().getStringExtra(EXTRA_SHARE_CONTENT),
                    getIntent().getStringExtra(EXTRA_IMAGE_URL), mUrl, null);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Releases the WebView before the activity itself is torn down.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
