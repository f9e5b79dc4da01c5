// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): a small working replacement.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page can call native handlers registered with {@link #registerHandler}.
 * Protocol:
 * <ul>
 * <li>page → native: the page navigates (a hidden iframe) to
 * {@code yy://call/<handlerName>/<callbackId>?data=<URL-encoded data>}; the BridgeWebViewClient
 * hands that URL to {@link #handleMessage}, which calls the handler with the decoded data.</li>
 * <li>native → page: the handler's answer runs
 * {@code WebViewJavascriptBridge._handleResponse(<callbackId>, <answer as a JSON string literal>)}
 * through {@code evaluateJavascript} (so the page URL stays as it is). No answer is sent for an
 * empty callbackId or an unknown handler.</li>
 * <li>the page-side object {@code window.WebViewJavascriptBridge} with
 * {@code callHandler(name, data, callback)} is installed by the client at page start and finish
 * (see {@link #BRIDGE_JS}); a page may also speak the URL protocol itself.</li>
 * </ul>
 */
public class BridgeWebView extends WebView {

    static final String CALL_PREFIX = "yy://call/";
    private static final String TAG = "BridgeWebView";

    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},n=0;window.WebViewJavascriptBridge={"
            + "callHandler:function(h,d,f){var id=++n;if(f)cbs[id]=f;"
            + "if(d===undefined||d===null)d='';if(typeof d!=='string')d=JSON.stringify(d);"
            + "var i=document.createElement('iframe');i.style.display='none';"
            + "i.src='" + CALL_PREFIX + "'+encodeURIComponent(h)+'/'+id+'?data='+encodeURIComponent(d);"
            + "document.documentElement.appendChild(i);"
            + "setTimeout(function(){i.parentNode&&i.parentNode.removeChild(i);},0);},"
            + "_handleResponse:function(id,d){var f=cbs[id];delete cbs[id];if(f)f(d);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler == null) {
            handlers.remove(handlerName);
        } else {
            handlers.put(handlerName, handler);
        }
    }

    /** Runs a bridge call URL; returns false (nothing done) for any other URL. */
    boolean handleMessage(String url) {
        if (url == null || !url.startsWith(CALL_PREFIX)) {
            return false;
        }
        String rest = url.substring(CALL_PREFIX.length());
        String data = "";
        int query = rest.indexOf('?');
        if (query >= 0) {
            for (String pair : rest.substring(query + 1).split("&")) {
                if (pair.startsWith("data=")) {
                    data = decode(pair.substring(5));
                }
            }
            rest = rest.substring(0, query);
        }
        int slash = rest.indexOf('/');
        String name = decode(slash >= 0 ? rest.substring(0, slash) : rest);
        final String callbackId = slash >= 0 ? rest.substring(slash + 1) : "";
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            Log.w(TAG, "No handler registered for " + name);
            return true;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                respond(callbackId, answer);
            }
        });
        return true;
    }

    private void respond(String callbackId, String answer) {
        if (!callbackId.matches("\\d+")) {
            return;
        }
        final String script = "WebViewJavascriptBridge._handleResponse(" + callbackId + ", "
                + JSONObject.quote(answer == null ? "" : answer) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    void injectBridgeScript() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
