/*
 * A bridge object whose @JavascriptInterface methods let script in a WebView page close the
 * hosting Activity, copy text to the system clipboard and read the current user's phone number
 * from UserUtils.
 */
package com.dordadex.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;

public class CustomJavaCript {
    private Context context;

    public CustomJavaCript(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void closeView(){
        Log.d("CustomJavaCript","返回");
        // Nothing happens when the context is not an Activity, for example an application context.
        if (context instanceof Activity){
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public void ClipData(String data){
        Log.d("CustomJavaCript",data+"公众号");
        // The toast appears before the copy is attempted, so it still shows when the clipboard
        // write throws and the exception is swallowed.
        CommonUtils.showToast(context,"公众号复制成功"+data);
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", data);
            cm.setPrimaryClip(clipData);
        }catch (Exception e){ }
    }


    @JavascriptInterface
    public String bindphone(){
        Log.d("CustomJavaCript",UserUtils.getUserPhone());
        // The phone value is read twice, once for the log and once for the return.
        return UserUtils.getUserPhone();
    }
}
