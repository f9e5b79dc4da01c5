package com.dordadex.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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

    /**
     * Reassigned by open each time, so call() always targets the web view inside the overlay just
     * added.
     */
    private WebView view;

    private String call(String handler, int id, String data) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // URL-encoding keeps the JSON's braces and quotes intact inside the query.
        assertTrue(client.shouldOverrideUrlLoading(view, "yy://call/" + handler + "/" + id + "?data=" + URLEncoder.encode(data, "UTF-8")));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        return js != null && js.startsWith("WebViewJavascriptBridge._handleResponse(" + id + ",") ? js : null;
    }

    @Test
    public void theCashierShowsOverTheGameAnswersOnlyOnItsOwnPageAndIsTakenOffAgain() throws Exception {
        DordaDexEngine.getEngineInstance().initEngine(RuntimeEnvironment.getApplication());
        // The saved token is what getHeaders must echo back, along with the FS1 passed to
        // initAndLoad.
        UserUtils.saveAuth("token-1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(game);
        game.setContentView(root);

        View overlay = open(root);
        assertEquals("https://api.pay.example/#/sponsor", shadowOf(view).getLastLoadedUrl());
        String headers = call("getHeaders", 1, "");
        assertTrue(headers, headers.contains("token-1") && headers.contains("FS1") && headers.contains("Header"));
        // The TreeMap gives the two fields in key order; the page's sign must contain
        // encryptPaySign of that map.
        TreeMap<String, String> signed = new TreeMap<>();
        signed.put("fs_number", "FS1");
        signed.put("fs_type", "wx");
        String sign = call("getSign", 2, "{\"fs_number\":\"FS1\",\"fs_type\":\"wx\"}");
        assertTrue(sign, sign.contains(Utils.encryptPaySign(signed)));

        // Once the view is on another origin, both getHeaders and getSign go unanswered.
        view.loadUrl("https://elsewhere.example/#/sponsor");
        assertEquals(null, call("getHeaders", 3, ""));
        assertEquals(null, call("getSign", 4, "{\"fs_number\":\"FS1\",\"fs_type\":\"wx\"}"));
        // closeTransactionPage is still honoured on the other origin and takes the overlay off the
        // root.
        call("closeTransactionPage", 5, "");
        assertEquals(-1, root.indexOfChild(overlay));

        overlay = open(root);
        // A fresh overlay is opened for each way of closing, since each close detaches the
        // previous one.
        overlay.performClick(); // the backdrop
        assertEquals(-1, root.indexOfChild(overlay));

        overlay = open(root);
        // The client claims the weixin pay URL, and handling it also removes the overlay.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        assertEquals(-1, root.indexOfChild(overlay));
    }

    /** The cashier as a game opens it; the overlay must be on the view handed in. */
    private View open(FrameLayout root) {
        PayWebView.getInstance().initAndLoad(root, "FS1", "600", "gem", true, null);
        View overlay = PayWebView.getInstance().container;
        assertTrue(root.indexOfChild(overlay) != -1);
        view = overlay.findViewById(CommonUtils.getWidgetRes("pay_web_view"));
        return overlay;
    }
}
