/*
 * Abstract Robolectric base for tests of the YSDK login and pay path. Each test starts the stub
 * server, which sets sdk.backend before ClusterSdk.init runs, then builds an Activity and passes
 * it to ClusterSdk.onCreate and initListener. The listener writes each game callback into heard as
 * a short string, so tests wait on and assert that list. stopGame undoes the setup in reverse: SDK
 * teardown, then the activity lifecycle, then the server. The helpers drive the login dialog,
 * start a pay for a given amount and count the pay deliveries the server received.
 */
package com.cybefen.clustersdk;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.clustersdk.utils.DoubleClickUtils;
import com.cybefen.stubserver.SdkServer;
import com.dordadex.utils.CommonUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A started game whose package name contains "tencent", so ClusterSdk takes the YSDK path. SdkHelper
 * keeps the ProgressDialog of its first pay; under Robolectric (a window manager per test) the third
 * test of a class to pay fails on it, so a class holds at most two paying tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YsdkGame.App.class)
public abstract class YsdkGame {

    /**
     * Replaces the test application so its package name and assets come from here rather than from
     * a built app.
     */
    public static class App extends Application {
        private AssetManager assets;

        @Override
        public String getPackageName() {
            return "com.tencent.tmgp.cluster";
        }

        @Override
        public AssetManager getAssets() { // the game ships ysdkconf.ini
            // The archive and AssetManager are built on the first call and cached in assets, so
            // later calls return the same instance.
            if (assets == null) {
                try {
                    // The temp file is laid out like an apk, with the file under assets/, so that
                    // adding it as an asset path lets lookups open "ysdkconf.ini" by its plain
                    // name.
                    File apk = File.createTempFile("ysdk", ".apk");
                    apk.deleteOnExit();
                    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                        zip.putNextEntry(new ZipEntry("assets/ysdkconf.ini"));
                        zip.write("YYB_GAME_KEY=tmgp_cluster_test\n".getBytes());
                    }
                    assets = new AssetManager();
                    assets.addAssetPath(apk.getPath());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
            return assets;
        }
    }

    /**
     * Copy-on-write, so callbacks can add entries while waitUntil conditions stream over the list
     * without a ConcurrentModificationException.
     */
    protected final List<String> heard = new CopyOnWriteArrayList<>();
    protected SdkServer server;
    protected Activity activity;
    private ActivityController<Activity> controller;

    @Before
    public void startGame() {
        server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        ClusterSdk.init(app, "1001");
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Points the activity's icon at the ic_floatball mipmap, looked up by name in the app's
        // package; getIdentifier answers 0 if no such resource exists.
        activity.getApplicationInfo().icon = app.getResources().getIdentifier("ic_floatball", "mipmap",
                app.getApplicationInfo().packageName);
        ClusterSdk.onCreate(activity);
        ClusterSdk.initListener(activity, new GameListener() {
            public void loginSuccess(LoginResultBean bean) { heard.add("login " + bean.getAccount()); }
            public void loginFail() { heard.add("loginFail"); }
            public void logoutCallback(boolean ok) { heard.add("logout " + ok); }
            public void paySuccess(PayInfo info) { heard.add("paySuccess " + info.payState); }
            public void payFail(String message) { heard.add("payFail " + message); }
        });
        YSDKApi.setRechargeResult(false);
        DoubleClickUtils.isDoubleClick(); // the pay guard's clock restarts with each test
        // Runs main-looper work that init and onCreate posted with delays of up to 1.5 seconds, so
        // each test starts from a settled SDK.
        TestSupport.advance(1500);
    }

    @After
    public void stopGame() {
        ClusterSdk.onDestroy(activity);
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Uses whichever dialog ShadowDialog saw last, then finds the button in it by resource name,
     * so the login dialog must be the most recent one shown.
     */
    protected void clickLogin(String button) {
        ClusterSdk.login(activity);
        TestSupport.waitUntil("login dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(CommonUtils.getWidgetRes(button)).performClick();
    }

    /** Signs in by QQ through the login dialog; answers the YSDK open id. */
    protected String loginByQq() {
        clickLogin("btn_yyb_login_qq");
        // The prefix "login " with its space matches "login <account>" but not "loginFail", so a
        // failed login keeps waiting until the timeout.
        TestSupport.waitUntil("loginSuccess", () -> heard.stream().anyMatch(h -> h.startsWith("login ")));
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret.open_id;
    }

    protected void pay(String fen) {
        // Only the amount in fen varies between calls. Every other order and role field is fixed.
        ClusterSdk.pay(activity, "cp-1", "钻石", "60钻石", fen, "r1", "角色", "s1", "一区", "ext", "", 1);
    }

    protected long deliveries() {
        // Counts every logged request line containing /v1/pay/yyb, so a repeated delivery counts
        // once per request.
        return server.requests().stream().filter(r -> r.contains("/v1/pay/yyb")).count();
    }
}
