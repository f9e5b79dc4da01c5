package com.cybefen.clustersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.cybefen.stubserver.SdkServer;
import com.dordadex.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClusterSdkInitTest {

    private SdkServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initStoresGameIdAndTheServersChannelActivation() {
        server = TestSupport.startServer();
        server.setChannelReport(false);
        Application app = RuntimeEnvironment.getApplication();

        ClusterSdk.init(app, "1001");

        TestSupport.waitUntil("channel activation answer",
                () -> !SPUtils.getBoolean(app, "first_open_app", true));
        assertFalse(SPUtils.getBoolean(app, "channel_report", true));
        assertEquals("1001", SPUtils.getString(app, "game_id"));
    }
}
