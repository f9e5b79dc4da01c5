// Stand-in for YSDK's SdkFramework: holds the app context and the WeChat app id of ysdkconf.ini.
package com.tencent.ysdk.framework;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkFramework {
    private static final SdkFramework INSTANCE = new SdkFramework();

    private volatile Context context;
    private volatile String wxAppId = "";

    private SdkFramework() {
    }

    public static SdkFramework getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and reads WX_APP_ID from the app's ysdkconf.ini asset
     * (key=value lines); the id stays "" when the asset or key is missing.
     */
    public synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Properties conf = new Properties();
        try {
            InputStream in = context.getAssets().open("ysdkconf.ini");
            try {
                conf.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // No config asset: keep the defaults.
        }
        wxAppId = conf.getProperty("WX_APP_ID", "").trim();
    }

    public Context getContext() {
        return context;
    }

    public String getWxAppId() {
        return wxAppId;
    }
}
