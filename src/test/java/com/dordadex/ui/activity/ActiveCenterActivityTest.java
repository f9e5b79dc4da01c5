/*
 * Tests the activation screen that the engine's activeCenter starts. The test builds
 * ActiveCenterActivity from the started intent and reads its state text. The stored "Activation"
 * flag decides whether a request to v1/activation is sent. A successful answer sets the flag and
 * shows 已激活; a failed one shows 未激活： followed by the error and leaves the flag unset.
 */
package com.dordadex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.cybefen.clustersdk.TestSupport;
import com.cybefen.stubserver.SdkServer;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActiveCenterActivityTest {

    private Application app;
    private SdkServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DordaDexEngine.getEngineInstance().initEngine(app);
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private TextView openState() {
        DordaDexEngine.getEngineInstance().activeCenter();
        Activity activity = Robolectric.buildActivity(ActiveCenterActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        return activity.findViewById(CommonUtils.getWidgetRes("tv_active_center_state"));
    }

    @Test
    public void notActivatedInstallSendsTheActivationAndShowsTheAnswer() {
        assertFalse(SPUtils.getBoolean(app, "Activation"));
        TextView state = openState();
        TestSupport.waitUntil("activation answer", () -> "已激活".equals(state.getText().toString()));
        assertTrue(TestSupport.requested(server, "v1/activation"));
        assertTrue(SPUtils.getBoolean(app, "Activation"));
    }

    @Test
    public void activatedInstallShowsItWithoutSendingAgain() {
        SPUtils.put(app, "Activation", true);
        assertEquals("已激活", openState().getText().toString());
        // Waiting until OkGo is idle makes the absence of v1/activation meaningful, rather than a
        // request still in flight.
        TestSupport.waitForHttp();
        assertFalse(TestSupport.requested(server, "v1/activation"));
    }

    @Test
    public void failedActivationShowsTheErrorAndStaysUnset() {
        // With the server stopped before the screen opens, the activation request cannot connect.
        server.stop();
        TextView state = openState();
        TestSupport.waitUntil("activation failure", () -> state.getText().toString().startsWith("未激活："));
        assertFalse(SPUtils.getBoolean(app, "Activation"));
    }
}
