/*
 * Checks the manifest errors WxManifestChecker reports for the WeChat entry activity. Each test
 * registers activity info and an intent filter with Robolectric's package manager, then reads
 * ConfigChecker's error list. setUp initialises SdkFramework, which supplies the WX app id used as
 * the filter's scheme, and clears old errors so each test sees only its own reports.
 */
package com.tencent.ysdk.module.user.impl.wx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import com.tencent.ysdk.framework.SdkFramework;
import com.tencent.ysdk.module.ConfigChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WxManifestCheckerTest {

    /**
     * The entry activity's full class name, quoted verbatim in the lack-of-activity error.
     */
    private static final String ENTRY = "com.cybefen.clustersdk.wxapi.WXEntryActivity";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkFramework.getInstance().init(app);
        ConfigChecker.clearCheckErrors();
    }

    @Test
    public void eachWrongSettingIsReported() {
        // Exported, exclude-from-recents, a different task affinity and singleTask are all set.
        // Only the launch mode and the missing category are reported, so the other settings raise
        // no error.
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = ENTRY;
        info.exported = true;
        info.flags = ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS;
        info.taskAffinity = app.getPackageName() + ".diff";
        info.launchMode = ActivityInfo.LAUNCH_SINGLE_TASK;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addOrUpdateActivity(info);
        // Right scheme and action, no DEFAULT category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(SdkFramework.getInstance().getWxAppId());
        pm.addIntentFilterForActivity(new ComponentName(app, ENTRY), filter);

        WxManifestChecker.checkConfig();

        // Exactly two errors in this order: launch mode first, then category.
        assertEquals(Arrays.asList("AndroidMainfest: the launchMode of WXEntryActivity must be singleTop",
                "AndroidMainfest: WXEntryActivity Category Error"), ConfigChecker.getCheckErrors());
    }

    @Test
    public void classWithoutManifestEntryIsALackOfActivity() {
        // With nothing registered only the lack-of-activity error is reported, and none of the
        // per-setting checks.
        WxManifestChecker.checkConfig();
        assertEquals(Collections.singletonList("AndroidMainfest: Lack of activity: " + ENTRY),
                ConfigChecker.getCheckErrors());
    }
}
