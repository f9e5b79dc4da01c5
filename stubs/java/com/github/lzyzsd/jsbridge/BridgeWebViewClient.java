// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): a small working replacement.
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The bridge's WebViewClient: hands the bridge's own message URLs (yy://call/...) to the
 * BridgeWebView and lets every other URL load; installs the page-side script when a page loads.
 * Subclasses overriding shouldOverrideUrlLoading must call super for URLs they do not handle.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return webView.handleMessage(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.injectBridgeScript();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridgeScript();
    }
}
