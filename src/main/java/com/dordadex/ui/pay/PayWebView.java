/*
 * Shows a web payment page in an overlay added to a caller's view group, sized from the screen,
 * and bridges it to native code. The page calls getHeaders for login, device and order data,
 * getSign for a signature over the pay type and order number, and closeTransactionPage to remove
 * the overlay. The two data handlers answer only while the WebView is on the pay page's scheme,
 * host and port. Alipay and WeChat links the page navigates to are opened in external apps and the
 * overlay is removed, for Alipay only when the app opens.
 */
package com.dordadex.ui.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dordadex.http.update.bean.AndroidQ;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DeviceUtils;
import com.dordadex.utils.SPUtils;
import com.dordadex.utils.Utils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance. Each initAndLoad call replaces container and progressDialog with the newest
 * overlay and dialog.
 */
public class PayWebView {

    /**
     * JSON keys read from the page's getSign request and written back with the signature.
     */
    private static final String PAY_ORDER = "fs_number";
    private static final String PAY_TYPE = "fs_type";
    private static final String PAY_SIGN = "sign";
    private ProgressDialog progressDialog;
    public View container;

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and class
     * initialization by the JVM makes that happen once.
     */
    private static class PayWebViewHolder {
        private static PayWebView instance = new PayWebView();
    }

    private PayWebView() {
    }

    /**
     * The page that is loaded, and the base whose scheme, host and port isPayPage compares
     * against.
     */
    private String URL = "https://api.pay.example/#/sponsor";

    public static PayWebView getInstance() {
        return PayWebViewHolder.instance;
    }

    public void initAndLoad(ViewGroup rootView, String order, String amount, String productName, boolean isPortrait, ProgressDialog progressDialog) {
        Context context = rootView.getContext();
        this.progressDialog = progressDialog;
        // The container is attached to rootView here. Every removal checks indexOfChild first, so
        // removing it twice does nothing.
        container = LayoutInflater.from(context).inflate(CommonUtils.getLayoutRes("layout_pay_web_view"), null);
        rootView.addView(container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootView.indexOfChild(container) != -1) {
                    rootView.removeView(container);
                }
            }
        });
        // When not portrait the overlay is hidden but still laid out, and the page still loads
        // below.
        if (!isPortrait) {
            container.setVisibility(View.INVISIBLE);
        }
        BridgeWebView bridgeWebView = container.findViewById(CommonUtils.getWidgetRes("pay_web_view"));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Raw display size in pixels, used below to fit the WebView to the current orientation.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int webViewWidth, webViewHeight;
        boolean isPortraitScreen = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The size is derived from the screen. A portrait width of 1080 lays out at 972x874, and a
        // landscape height of 1080 at 1036x864.
        if (isPortraitScreen) {
            webViewWidth = (int) (width * 0.9);
            webViewHeight = (int) (webViewWidth * 0.9);
        } else {
            webViewHeight = (int) (height * 0.8);
            webViewWidth = (int) (webViewHeight * 1.2);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(webViewWidth, webViewHeight);
        layoutParams.gravity = Gravity.CENTER;
        bridgeWebView.setLayoutParams(layoutParams);
        WebSettings webSettings = bridgeWebView.getSettings();
        // JavaScript and DOM storage are needed for the page and its bridge calls; the app cache
        // lives in the app's cache directory, capped at 8 MB.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // Answers the page's request for request data. Off the pay page it returns without calling
        // back, so the page gets no reply.
        bridgeWebView.registerHandler("getHeaders", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (!isPayPage(bridgeWebView)) {
                    return;
                }
                String authorization = UserUtils.getAuth();

                String qHeader = SPUtils.getString(context, "KEY_ANDROID_Q_HEADER");

                // Gson returns null for a null or empty string, so androidQ can be null when no
                // header was stored.
                AndroidQ androidQ = new Gson().fromJson(qHeader, AndroidQ.class);
                // The device info JSON is passed through CommonUtils.toUnicode twice with UTF-8
                // before it is sent as the Header value.
                String header = CommonUtils.toUnicode(CommonUtils.toUnicode(DeviceUtils.getDeviceInfoJson(context, androidQ, null), "UTF-8"), "UTF-8");
                JsonObject jsonData = new JsonObject();
                jsonData.addProperty("Authorization", authorization);
                jsonData.addProperty("Header", header);
                jsonData.addProperty("TransactionNumber", order);
                jsonData.addProperty("TransactionValue", amount);
                jsonData.addProperty("TransactionName", productName);
                function.onCallBack(jsonData.toString());
                // Answering headers also dismisses the progress dialog, whichever comes first of
                // this and a load progress of 100.
                if (PayWebView.this.progressDialog != null && PayWebView.this.progressDialog.isShowing()) {
                    PayWebView.this.progressDialog.dismiss();
                }
            }
        });

        // Signs the pay type and order number the page sends, and returns both with the sign
        // value.
        bridgeWebView.registerHandler("getSign", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!isPayPage(bridgeWebView)) {
                    return;
                }
                try {
                    JSONObject requestJson = new JSONObject(data);
                    JsonObject result = new JsonObject();
                    // The TreeMap orders keys, so fs_number comes before fs_type in what
                    // Utils.encryptPaySign receives, whatever order the page used.
                    TreeMap<String, String> verifierParams = new TreeMap<>();
                    result.addProperty(PAY_TYPE, requestJson.getString(PAY_TYPE));
                    verifierParams.put(PAY_TYPE, requestJson.getString(PAY_TYPE));
                    result.addProperty(PAY_ORDER, requestJson.getString(PAY_ORDER));
                    verifierParams.put(PAY_ORDER, requestJson.getString(PAY_ORDER));
                    result.addProperty(PAY_SIGN, Utils.encryptPaySign(verifierParams));
                    function.onCallBack(result.toString());
                } catch (JSONException e) {
                    // A missing fs_type or fs_number throws here, and the page gets no callback.
                    e.printStackTrace();
                }
            }
        });

        // Lets the page close the overlay; the indexOfChild check makes repeated calls harmless.
        bridgeWebView.registerHandler("closeTransactionPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (rootView.indexOfChild(container) != -1) {
                    rootView.removeView(container);
                }

            }
        });

        bridgeWebView.loadUrl(URL);
        bridgeWebView.setWebViewClient(new BridgeWebViewClient(bridgeWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // Both checks are prefix tests, so any URL beginning with "alipay", including
                // alipays:, goes to an external app.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // The host is locked to portrait only when the context is an Activity; the
                        // overlay is removed only if Alipay opened.
                        if (context instanceof Activity) {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        CommonUtils.showToast(context, "支付宝支付跳转中，请稍候");
                        if (rootView.indexOfChild(container) != -1) {
                            rootView.removeView(container);
                        }
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(context, "未安装支付宝，请安装后尝试支付");
                        return true;
                    }
                } else if (url.startsWith("weixin:")) {
                    // Unlike the Alipay branch, the overlay is removed whether or not WeChat could
                    // be opened.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        CommonUtils.showToast(context, "微信支付跳转中，请稍候");
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(context, "未安装微信，请安装后尝试支付");
                    }
                    if (rootView.indexOfChild(container) != -1) {
                        rootView.removeView(container);
                    }
                    return true;
                } else {
                    // Any other URL goes to the bridge client, which handles the bridge's own
                    // messages and normal page loads.
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }
        });


        bridgeWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A full load dismisses the progress dialog if getHeaders has not already done so.
                if (newProgress == 100) {
                    if (PayWebView.this.progressDialog != null && PayWebView.this.progressDialog.isShowing()) {
                        PayWebView.this.progressDialog.dismiss();
                    }
                }
            }
        });
    }

    private boolean isPayPage(WebView webView) {
        String current = webView.getUrl();
        if (current == null) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri base = Uri.parse(URL);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

}
