// Stand-in for ByteDance AppLog: records what it is told in AppLog.events (GameReportHelper too).
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    /** e.g. "enableLog:true", "init:<aid>:<channel>:uri=0:play=true", "uid:<id>", "register:mobile:true", "purchase:19". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void reset() {
        events.clear();
    }

    public static void setEnableLog(boolean enable) {
        events.add("enableLog:" + enable);
    }

    public static void init(Context context, InitConfig config) {
        events.add("init:" + config);
    }

    public static void setUserUniqueID(String id) {
        events.add("uid:" + id);
    }
}
