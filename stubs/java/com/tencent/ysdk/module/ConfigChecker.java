// Stand-in for YSDK's ConfigChecker: collects configuration errors found by the checkers.
package com.tencent.ysdk.module;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.ysdk.framework.SdkFramework;

import java.util.ArrayList;
import java.util.List;

public class ConfigChecker {
    private static final List<String> checkErrors = new ArrayList<String>();

    protected static void addCheckError(String error) {
        synchronized (checkErrors) {
            checkErrors.add(error);
        }
    }

    /** A copy of the errors collected so far, oldest first. */
    public static List<String> getCheckErrors() {
        synchronized (checkErrors) {
            return new ArrayList<String>(checkErrors);
        }
    }

    public static void clearCheckErrors() {
        synchronized (checkErrors) {
            checkErrors.clear();
        }
    }

    /** Whether the activity named activityClassName is among those that resolve the intent. */
    protected static boolean isIntentHandledBy(Intent intent, String activityClassName) {
        Context context = SdkFramework.getInstance().getContext();
        if (context == null) {
            return false;
        }
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null && activityClassName.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }
}
