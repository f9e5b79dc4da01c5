// Stand-in for the UC Gism SDK: records what it is told in GismSDK.events.
package com.gism.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GismSDK {
    /** e.g. "debug", "init:<appId>:<appName>:<channel>", "launch", "register:true:mobile", "pay:true:19.99". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void reset() {
        events.clear();
    }

    public static void debug() {
        events.add("debug");
    }

    public static void init(GismConfig config) {
        events.add("init:" + config.appId + ":" + config.appName + ":" + config.appChannel);
    }

    public static void onLaunchApp() {
        events.add("launch");
    }

    public static void onEvent(GismEventBuilder.Event event) {
        events.add(event.toString());
    }
}
