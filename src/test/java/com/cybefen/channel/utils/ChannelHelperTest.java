/*
 * Robolectric tests for the channel reporting that the cluster SDK drives through ChannelHelper.
 * Each test starts a stub SDK server and resets four fake channel SDKs (AppLog, GDTAction,
 * TurboAgent, GismSDK), which record each call as a string in their `events` lists. A test builds
 * an AssetsApp holding only the channel config files it needs, then runs init followed by onCreate
 * on an activity. It then fires launch, register or pay events and compares the recorded strings.
 * Because the fakes are static, the reset in `start` must run before every test, or events would
 * leak between tests.
 */
package com.cybefen.channel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.TestSupport;
import com.cybefen.stubserver.SdkServer;
import com.dordadex.utils.SPUtils;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelHelperTest {

    /**
     * Toutiao reads `app_id` and Kuaishou reads `appId`; "k1" shows up later in Kuaishou's
     * recorded init string.
     */
    private static final String TOUTIAO = "{\"app_id\":\"42\"}";
    private static final String KUAISHOU = "{\"appId\":\"k1\"}";

    private SdkServer server;

    @Before
    public void start() {
        server = TestSupport.startServer();
        AppLog.reset();
        GDTAction.reset();
        TurboAgent.reset();
        GismSDK.reset();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a channel config that holds only a report rate. The tests use 100, which makes the
     * channel report, and 0, which stops a fresh draw from choosing it.
     */
    private static String percent(int percent) {
        return "{\"report_percent\":" + percent + "}";
    }

    /**
     * Init must run on the app before onCreate on an activity, because onCreate is where the
     * channel SDKs record their init and launch events.
     */
    private static Activity startGame(AssetsApp app) {
        ClusterSdk.init(app, "1001");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ClusterSdk.onCreate(activity);
        return activity;
    }

    @Test
    public void everyChannelGetsLaunchRegisterAndPayInItsOwnUnit() {
        Activity activity = startGame(new AssetsApp("toutiao.json", TOUTIAO, "gdt.json", percent(100),
                "kuaishou.json", KUAISHOU, "uc.json", percent(100)));
        // The launch events (START_APP, active, launch) appear after this call, which comes after
        // onCreate.
        ClusterSdk.uploadDeviceInfo(activity);
        ChannelHelper.getInstance().onRegisterEvent();
        // The amount is in fen. Toutiao records 19, the whole yuan, while GDT keeps "1999" and
        // Kuaishou and Gism get 19.99.
        ChannelHelper.getInstance().onPayEvent("1999");

        // containsAll is used because AppLog may record more events than these two.
        assertTrue(AppLog.events.toString(), AppLog.events.containsAll(Arrays.asList("register:mobile:true", "purchase:19")));
        assertEquals(Arrays.asList("init:null", "START_APP", "REGISTER", "PURCHASE:{\"name\":\"道具\",\"value\":\"1999\"}"),
                GDTAction.events);
        // Kuaishou's activation carries an empty oaid in the test environment.
        assertEquals(Arrays.asList("init:k1:null:null:debug=true", "active:oaid=", "register", "pay:19.99"),
                TurboAgent.events);
        assertEquals(Arrays.asList("debug", "init:null:null:null", "launch", "register:true:mobile", "pay:true:19.99"),
                GismSDK.events);
    }

    @Test
    public void toutiaoGetsOneForAnAmountThatIsNotWholeFen() {
        startGame(new AssetsApp("toutiao.json", TOUTIAO));
        ChannelHelper.getInstance().onPayEvent("19.99");
        // Only the last AppLog event is checked: "19.99" fen is not a whole number of fen, and the
        // purchase is recorded as 1.
        assertEquals("purchase:1", AppLog.events.get(AppLog.events.size() - 1));
    }

    @Test
    public void toutiaoAndKuaishouWaitForTheServersFlag() {
        // The server now answers that channels must not report.
        server.setChannelReport(false);
        // The GDT draw on the same first start does not stop the server query.
        AssetsApp app = new AssetsApp("toutiao.json", TOUTIAO, "kuaishou.json", KUAISHOU, "gdt.json", percent(100));
        ClusterSdk.init(app, "1001");
        // first_report_query turns false once the server's answer is stored, so this wait makes
        // onCreate and the events see the flag.
        TestSupport.waitUntil("channel flag", () -> !SPUtils.getBoolean(app, "first_report_query", true));
        ClusterSdk.onCreate(Robolectric.buildActivity(Activity.class).create().get());
        ChannelHelper.getInstance().onRegisterEvent();
        ChannelHelper.getInstance().onPayEvent("100");

        // The channel is still detected as toutiao, yet neither Toutiao nor Kuaishou records
        // anything, not even an init.
        assertEquals("toutiao", ChannelHelper.getInstance().channelStr);
        assertEquals(Arrays.asList(), AppLog.events);
        assertEquals(Arrays.asList(), TurboAgent.events);
    }

    @Test
    public void theGdtDrawIsMadeOncePerInstallAndDecidesForUc() {
        startGame(new AssetsApp("gdt.json", percent(100), "uc.json", percent(0)));
        // The next start, with every rate at 0, keeps the first draw.
        startGame(new AssetsApp("gdt.json", percent(0), "uc.json", percent(0)));
        ChannelHelper.getInstance().onRegisterEvent();

        // The second start records another init but no START_APP, because uploadDeviceInfo is
        // never called. UC's register is recorded even though uc.json says 0, because the stored
        // GDT draw decides for UC.
        assertEquals(Arrays.asList("init:null", "init:null", "REGISTER"), GDTAction.events);
        assertEquals(Arrays.asList("debug", "init:null:null:null", "debug", "init:null:null:null", "register:true:mobile"),
                GismSDK.events);
    }
}
