// Stand-in for Tencent's GDTAction SDK: records what it is told in GDTAction.events.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    /** e.g. "init:<userActionSetId>", "START_APP", "REGISTER", "PURCHASE:{"name":"道具","value":"1999"}". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void reset() {
        events.clear();
    }

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        events.add("init:" + userActionSetId);
    }

    public static void logAction(String actionType) {
        events.add(actionType);
    }

    public static void logAction(String actionType, JSONObject params) {
        events.add(actionType + ":" + params);
    }
}
