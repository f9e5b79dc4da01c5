/*
 * Checks that the host app has a WXEntryActivity in its ".wxapi" subpackage, declared with the
 * manifest settings the WeChat login depends on. checkConfig loads the class by reflection and
 * reads its ActivityInfo from the PackageManager. It then tests excludeFromRecents, exported,
 * singleTop launch mode and taskAffinity. Last, it checks whether a scheme-only intent, then the
 * same intent with VIEW and DEFAULT added, built from the configured WeChat app id, resolves to
 * that activity. Each failed check calls reportError and checking continues; a missing class or a
 * missing manifest entry ends the run with one error.
 */
package com.tencent.ysdk.module.user.impl.wx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.framework.SdkFramework;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.ConfigChecker;

/**
 * 微信AndroidManifest配置检查器
 *
 */
public class WxManifestChecker extends ConfigChecker {
    protected static void checkConfig() {
        Context context = SdkFramework.getInstance().getContext();
        String packageName = context.getPackageName();
        String entryActivityCls = packageName + ".wxapi.WXEntryActivity";
        String errorMessage = "";
        try {
            // The class is loaded before the manifest lookup, so a missing class is reported
            // through ClassNotFoundException and the manifest is never read.
            Class.forName(entryActivityCls);
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName;
            componentName = new ComponentName(packageName,
                    entryActivityCls);
            ActivityInfo info = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);

            // 检查excludeFromRecents：true
            if ((info.flags & ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) != ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) {
                reportError("AndroidMainfest: the excludeFromRecents of WXEntryActivity must be true");
            }
            // 检查exported：true
            if (!info.exported) {
                reportError("AndroidMainfest: the exported of WXEntryActivity must be true");
            }
            // 检查launchMode：singleTop
            if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                reportError("AndroidMainfest: the launchMode of WXEntryActivity must be singleTop");
            }
            // 检查taskAffinity
            String taskAffinity = packageName + ".diff";
            if (!info.taskAffinity.equals(taskAffinity)) {
                reportError("AndroidMainfest: the taskAffinity of WXEntryActivity must be named as: " + taskAffinity);
            }
            // 检查intent-filter data
            Intent wxIntent = new Intent();
            // The scheme is the WeChat app id followed by "://". This first intent carries only
            // data, with no action or category.
            Uri wxUri = Uri.parse(SdkFramework.getInstance().getWxAppId() + "://");
            wxIntent.setData(wxUri);

            if (!isIntentHandledBy(wxIntent, entryActivityCls)) {
                reportError(
                        "wx appid in ysdkconf.ini must be the same as configed in WXEntryActivity, data android:scheme");
            }
            // 检查intent-filter action : android.intent.action.VIEW
            wxIntent.setAction(Intent.ACTION_VIEW);
            // 检查intent-filter category
            wxIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (!isIntentHandledBy(wxIntent, entryActivityCls)) {
                reportError("AndroidMainfest: WXEntryActivity Category Error");
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            errorMessage = "AndroidMainfest: Lack of activity: " + entryActivityCls;
            reportError(errorMessage);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            errorMessage = " WXEntryActivity.java must be put into package " + context.getPackageName() + ".wxapi";
            reportError(errorMessage);
        }
    }

    /**
     * Each error is recorded through addCheckError and followed by the same two log lines, so
     * several failures repeat that log pair.
     */
    private static void reportError(String errorMessage) {
        addCheckError(errorMessage);
        Logger.error(
                "YSDK_CHECK",
                "* 注意：YSDK配置检测模块检测到您微信接入相关配置错误,请通过下面的链接检查确认：");
        Logger.error(
                "YSDK_CHECK",
                "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.2_.E5.BE.AE.E4.BF.A1.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");

    }

}
