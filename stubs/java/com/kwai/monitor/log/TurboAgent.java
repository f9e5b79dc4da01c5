// Stand-in for the Kuaishou TurboAgent SDK: records what it is told in TurboAgent.events.
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TurboAgent {
    /**
     * e.g. "init:<appId>:<appName>:<channel>:debug=true", "resume:<Activity>", "pause:<Activity>",
     * "active:oaid=<OAIDProxy answer at that time>", "register", "pay:19.99".
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static volatile TurboConfig config;

    public static void reset() {
        events.clear();
        config = null;
    }

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        events.add("init:" + turboConfig.appId + ":" + turboConfig.appName + ":"
                + turboConfig.appChannel + ":debug=" + turboConfig.enableDebug);
    }

    public static void onPageResume(Activity activity) {
        events.add("resume:" + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        events.add("pause:" + activity.getClass().getSimpleName());
    }

    public static void onAppActive() {
        TurboConfig current = config;
        String oaid = current == null || current.oaidProxy == null ? "" : current.oaidProxy.getOAID();
        events.add("active:oaid=" + oaid);
    }

    public static void onRegister() {
        events.add("register");
    }

    public static void onPay(double amount) {
        events.add("pay:" + amount);
    }
}
