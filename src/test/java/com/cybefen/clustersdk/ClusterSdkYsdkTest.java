/*
 * Robolectric tests for YSDK builds using YsdkGame's server, login, pay and `heard` helpers. They
 * cover the QQ login exchange and its stored Authorization, skipped role reports, logout and a pay
 * made after it, WeChat login that depends on whether the app is installed, and the recharge path
 * both unpaid and paid. The paid test checks that a recharge counted twice in `heard` leads to
 * only one server delivery, even after more polling.
 */
package com.cybefen.clustersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.SPUtils;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClusterSdkYsdkTest extends YsdkGame {

    @Test
    public void qqLoginIsExchangedAtTheServerAndReachesTheGame() {
        loginByQq();

        assertTrue(TestSupport.requested(server, "login_type=qq"));
        // The server's token is stored as Authorization, and the login dialog is closed.
        assertFalse(SPUtils.getString(activity, "Authorization").isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Role reports are not sent on YSDK builds.
        ClusterSdk.uploadRoleInfo("Hero", "role-1");
        ClusterSdk.uploadRoleLevelUp("Hero", "role-1", "2");
        TestSupport.waitForHttp();
        assertFalse(TestSupport.requested(server, "/v1/role"));
    }

    @Test
    public void logoutTellsTheGameAndAPayAfterItLogsOutInstead() {
        loginByQq();
        ClusterSdk.logout(activity);
        // The logout callback is checked straight after the call, with no wait.
        assertEquals("logout true", heard.get(heard.size() - 1));

        pay("600");
        // A pay without a login shows this toast and sends the game another "logout true" instead
        // of an order.
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(2, heard.stream().filter(h -> h.equals("logout true")).count());
        assertFalse(TestSupport.requested(server, "/v1/jzac"));
    }

    @Test
    public void weChatSignsInOnlyWhereItsAppIsInstalled() {
        clickLogin("btn_yyb_login_wx");
        TestSupport.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未安装微信，请安装后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.requested(server, "/v1/login/yyb"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with WeChat's name is enough for the SDK to allow WeChat sign-in.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // The same login dialog is still open, so its WeChat button is clicked again.
        ShadowDialog.getLatestDialog().findViewById(CommonUtils.getWidgetRes("btn_yyb_login_wx")).performClick();
        TestSupport.waitUntil("loginSuccess", () -> heard.stream().anyMatch(h -> h.startsWith("login ")));
        assertTrue(TestSupport.requested(server, "login_type=wx"));
    }

    @Test
    public void unpaidRechargeFailsThePay() {
        loginByQq();
        pay("600");

        // By default the YSDK recharge is not paid, so the pay fails with the user-cancel message
        // and nothing is delivered.
        TestSupport.waitUntil("payFail", () -> heard.contains("payFail 用户取消支付"));
        // The order request names the YSDK game with yyb_game.
        assertTrue(TestSupport.requested(server, "yyb_game=tmgp_cluster_test"));
        assertEquals(0, deliveries());
    }

    @Test
    public void paidRechargeIsDeliveredUntilTheServerConfirms() {
        String openid = loginByQq();
        server.setBalance(openid, 80); // what the recharge leaves (not the price: that takes the balance path)
        YSDKApi.setRechargeResult(true);
        pay("600");

        // Heard once on the recharge's success, once on the server's delivery.
        TestSupport.waitUntil("delivery", () -> heard.stream().filter(h -> h.equals("paySuccess 1")).count() == 2);
        // 600 fen come to 60 coins at the default rate, and that is the amount spent after the
        // recharge.
        assertTrue(TestSupport.requested(server, "amt=60&"));
        // Thirty more seconds of polling must not deliver the order a second time.
        TestSupport.advance(30000);
        assertEquals(1, deliveries());
    }
}
