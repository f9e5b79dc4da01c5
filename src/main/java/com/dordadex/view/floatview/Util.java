/*
 * Static holder for the Activity the floating ball attaches to, plus dp/px conversion based on the
 * system display density. setContext must run before FloatPopup.getInstance().
 */
package com.dordadex.view.floatview;

import android.app.Activity;
import android.content.res.Resources;

public class Util {
    private static Activity activity=null;

    /**
     * 设置activity
     * @param activity
     */
    public static void setContext(Activity activity){
        Util.activity=activity;
    }

    /**
     * 获取activity
     * @return
     */
    public static Activity getContext(){
        return activity;
    }

    /**
     * 将dp转为px
     * @param dp
     * @return
     */
    public static int dp2px(int dp){
        // Rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 + 0.5, truncated to 138.
        return (int) (0.5f+Resources.getSystem().getDisplayMetrics().density*dp);
    }

    /**
     * 将px转为dp
     * @param px
     * @return
     */
    public static int px2dp(int px){
        // The inverse rounds the same way: 138px at density 2.75 gives about 50.2 + 0.5, truncated
        // to 50.
        return (int) (px/Resources.getSystem().getDisplayMetrics().density+0.5f);
    }
}
