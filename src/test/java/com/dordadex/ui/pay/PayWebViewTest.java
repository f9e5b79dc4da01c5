package com.dordadex.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PayWebViewTest {

    private WebView view;

    private String call(String handler, int id, String data) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "yy://call/" + handler + "/" + id + "?data=" + URLEncoder.encode(data, "UTF-8")));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        return js != null && js.startsWith("WebViewJavascriptBridge._handleResponse(" + id + ",") ? js : null;
    }

    @Test
    public void theCashierAnswersHeadersAndSignOnlyOnItsOwnPageAndClosesItself() throws Exception {
        DordaDexEngine.getEngineInstance().initEngine(RuntimeEnvironment.getApplication());
        UserUtils.saveAuth("token-1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(game);
        game.setContentView(root);

        PayWebView.getInstance().initAndLoad(root, "FS1", "600", "gem", true, null);
        root.addView(PayWebView.getInstance().container);
        view = PayWebView.getInstance().container.findViewById(CommonUtils.getWidgetRes("pay_web_view"));

        String headers = call("getHeaders", 1, "");
        assertTrue(headers, headers.contains("token-1") && headers.contains("FS1") && headers.contains("Header"));
        TreeMap<String, String> signed = new TreeMap<>();
        signed.put("fs_number", "FS1");
        signed.put("fs_type", "wx");
        String sign = call("getSign", 2, "{\"fs_number\":\"FS1\",\"fs_type\":\"wx\"}");
        assertTrue(sign, sign.contains(Utils.encryptPaySign(signed)));

        call("closeTransactionPage", 3, "");
        assertEquals(0, root.getChildCount());

        view.loadUrl("https://elsewhere.example/#/sponsor");
        assertEquals(null, call("getHeaders", 4, ""));
        assertEquals(null, call("getSign", 5, "{\"fs_number\":\"FS1\",\"fs_type\":\"wx\"}"));
    }
}
