/*
 * Robolectric tests of YSDK payments that pay from the player's balance, built on YsdkGame, which
 * supplies the server, the QQ login, pay, the `heard` list of listener calls and the delivery
 * count. One test sets a rate and a balance equal to the price in coins, confirms the balance
 * dialog, and checks that the coins are spent and the order delivered. The other makes the stored
 * login stale, so the server refuses the balance, and checks the toast and payFail.
 */
package com.cybefen.clustersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ClusterSdkYsdkBalanceTest extends YsdkGame {

    @Test
    public void balanceEqualToThePriceAtTheServersRateIsSpentOnConfirm() {
        String openid = loginByQq();
        server.setRate(6); // 100 / 6 = 16 fen a coin, so 600 fen are 37 coins
        // 37 coins equal the 600-fen price at rate 6, so the SDK takes the balance path.
        server.setBalance(openid, 37);
        pay("600");

        // A ProgressDialog may be the latest dialog while the SDK waits, so only a non-progress
        // AlertDialog counts as the balance dialog.
        TestSupport.waitUntil("balance dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("delivery", () -> heard.contains("paySuccess 1"));
        // The spend request carries amt=37, and afterwards the server holds no coins for this
        // openid.
        assertTrue(TestSupport.requested(server, "amt=37&"));
        assertEquals(0, server.balance(openid));
        assertFalse(heard.stream().anyMatch(h -> h.startsWith("payFail")));
    }

    @Test
    public void balanceRefusedByTheServerShowsItsMessageAndStopsThePay() {
        loginByQq();
        YSDKApi.setUserListener(null);
        YSDKApi.login(ePlatform.QQ); // YSDK renews its tokens behind the SDK's back
        pay("600");

        TestSupport.waitUntil("payFail", () -> heard.stream().anyMatch(h -> h.startsWith("payFail")));
        // The server's message is shown as a toast and passed on unchanged to payFail.
        assertEquals("登录态已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("payFail 登录态已失效，请重新登录", heard.get(heard.size() - 1));
        assertEquals(0, deliveries());
    }
}
