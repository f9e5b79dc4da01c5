/*
 * Robolectric tests for ClusterSdk.init and the HTTP calls that start from it, run against the
 * stub SDK server. They read SharedPreferences through SPUtils. first_report_query stays true
 * until the server's channel-activation answer has been stored, and Activation turns true once the
 * device activation succeeds. One test stops the server so both requests fail, then starts a new
 * server and calls init again to show that both requests are retried. Another checks that a 422
 * error body reaches a JsonCallback as the message and code.
 */
package com.cybefen.clustersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cybefen.stubserver.SdkServer;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.utils.SPUtils;
import com.lzy.okgo.model.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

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

        // A production build logs no request or response.
        List<LogRecord> logged = new CopyOnWriteArrayList<>();
        // Catches whatever HttpManager logs under this logger name, so the test can assert that
        // nothing is logged.
        Logger log = Logger.getLogger("HttpManagerOkGo");
        log.addHandler(new Handler() {
            public void publish(LogRecord record) { logged.add(record); }
            public void flush() { }
            public void close() { }
        });

        ClusterSdk.init(app, "1001");

        TestSupport.waitUntil("channel activation answer",
                () -> !SPUtils.getBoolean(app, "first_report_query", true));
        assertEquals(Collections.emptyList(), logged);
        // channel_report mirrors the server's false; the default of true would show if nothing had
        // been stored.
        assertFalse(SPUtils.getBoolean(app, "channel_report", true));
        assertEquals("1001", SPUtils.getString(app, "game_id"));
    }

    @Test
    public void failedActivationsAreAskedAgainAtTheNextStart() {
        server = TestSupport.startServer();
        // Stopping the fresh server at once makes both of init's requests fail.
        server.stop();
        Application app = RuntimeEnvironment.getApplication();
        ClusterSdk.init(app, "1001");
        ClusterSdk.uploadDeviceInfo(app);
        TestSupport.waitForHttp();
        // The query flag is still true after the failure, which is what makes the next init ask
        // again.
        assertTrue(SPUtils.getBoolean(app, "first_report_query", true));
        assertFalse(SPUtils.getBoolean(app, "Activation"));

        // A new server instance is started, and the second init and upload must reach it.
        server = TestSupport.startServer();
        ClusterSdk.init(app, "1001");
        ClusterSdk.uploadDeviceInfo(app);
        TestSupport.waitUntil("both answers", () -> !SPUtils.getBoolean(app, "first_report_query", true)
                && SPUtils.getBoolean(app, "Activation"));
    }

    @Test
    public void aServerErrorBodyBecomesTheListenersMessageAndCode() {
        server = TestSupport.startServer();
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
        // A one-element array lets the anonymous callback write a result that the lambda in
        // waitUntil can read.
        String[] outcome = new String[1];
        // The empty role name makes the stub server answer 422 with its message, and the
        // callback's onError receives that code and text.
        HttpManager.uploadUserInfo("s1", "", new JsonCallback<SimpleResponse>(SimpleResponse.class) {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                outcome[0] = "success";
            }

            @Override
            public void onError(String message, int code) {
                outcome[0] = code + " " + message;
            }
        });
        TestSupport.waitUntil("the answer", () -> outcome[0] != null);
        assertEquals("422 缺少参数 role_name", outcome[0]);
    }
}
