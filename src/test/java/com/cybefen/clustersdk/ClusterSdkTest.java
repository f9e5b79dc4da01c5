/*
 * Robolectric tests for ClusterSdk's setup calls against the stub server: the device-info upload
 * and one-time activation, the crash handler installed by init, lifecycle forwarding to the
 * channel fakes, and role reports. Each test starts a server and resets the TurboAgent and GismSDK
 * fakes, so their event lists hold only this test's calls. Tests read stored flags through SPUtils
 * and poll the server's request log with TestSupport.
 */
package com.cybefen.clustersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;

import com.cybefen.channel.utils.AssetsApp;
import com.cybefen.stubserver.SdkServer;
import com.dordadex.utils.SPUtils;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClusterSdkTest {

    private SdkServer server;

    @Before
    public void start() {
        server = TestSupport.startServer();
        TurboAgent.reset();
        GismSDK.reset();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void uploadDeviceInfoSetsTheHeaderAndActivatesOnce() {
        // The channels' start event: ChannelHelperTest.
        Application app = RuntimeEnvironment.getApplication();
        ClusterSdk.init(app, "1001");
        // Removing the common header first means the next assertion proves that uploadDeviceInfo
        // sets it.
        OkGo.getInstance().getCommonHeaders().remove("Info");

        ClusterSdk.uploadDeviceInfo(app);
        assertNotNull(OkGo.getInstance().getCommonHeaders().get("Info"));
        TestSupport.waitUntil("activation saved", () -> SPUtils.getBoolean(app, "Activation"));

        ClusterSdk.uploadDeviceInfo(app);
        TestSupport.waitForHttp();
        // The second upload sends no second activation once Activation is stored.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /v1/activation")).count());
    }

    @Test
    public void anUncaughtCrashIsUploadedThenHandedOn() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before init, so the handler that init sets can pass crashes on to this
        // recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            Application app = RuntimeEnvironment.getApplication();
            ClusterSdk.init(app, "1001");
            ClusterSdk.uploadDeviceInfo(app);
            Throwable crash = new IllegalStateException("boom");

            // Calls the handler that init installed; it uploads the crash and then hands it on.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertTrue(server.crashes().get(0).contains("IllegalStateException: boom"));
            assertEquals(Arrays.asList(crash), handedOn);
        } finally {
            // Restores the JVM-wide handler even if an assertion fails, so later tests keep the
            // usual handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void lifecycleRestoresTheOrientationAndReportsPagesAndExit() {
        ClusterSdk.init(new AssetsApp("kuaishou.json", "{\"appId\":\"k1\"}", "uc.json", "{\"report_percent\":100}"), "1001");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Landscape is requested before onCreate, and portrait after it; by the end the activity
        // is back in landscape.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        ClusterSdk.onCreate(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ClusterSdk.onResume(activity);
        ClusterSdk.onPause(activity);
        ClusterSdk.onStop(activity);
        ClusterSdk.onDestroy(activity);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // TurboAgent records resume and pause with the activity's simple class name; onStop and
        // onDestroy add nothing to it.
        assertEquals(Arrays.asList("init:k1:null:null:debug=true", "resume:Activity", "pause:Activity"),
                TurboAgent.events);
        assertEquals(Arrays.asList("debug", "init:null:null:null", "launch"), GismSDK.events);
    }

    @Test
    public void roleReportsReachTheServer() {
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
        ClusterSdk.uploadRoleInfo("s1", "r1");
        ClusterSdk.uploadRoleLevelUp("s1", "r1", "12");
        // The role report goes to /v1/role with role_name and server; the level-up goes to
        // /v1/role/level and adds level=12.
        TestSupport.waitUntil("both reports", () -> TestSupport.requested(server, "/v1/role role_name=r1&server=s1")
                && TestSupport.requested(server, "/v1/role/level level=12&role_name=r1&server=s1"));
    }
}
