/*
 * Robolectric tests for ClusterSdk.pay from a logged-in game, through PayActivity and its payment
 * dialog, to the game listener. Before each test, `loggedIn` clears the SDK's kept progress
 * dialog, registers a user and waits for an auth token. It then sets up a game activity whose
 * listener records paySuccess and payFail in `told`, and resets the double-click guard. `pay()`
 * advances the clock past the guard, calls pay and takes the PayActivity intent. `choose` builds
 * that activity and clicks a button in its dialog. The tests check Alipay results, the WeChat
 * link, a single channel purchase report after the server marks an order paid, and a refused
 * order.
 */
package com.cybefen.clustersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.AppLog;
import com.cybefen.channel.utils.AssetsApp;
import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.clustersdk.utils.DoubleClickUtils;
import com.cybefen.stubserver.SdkServer;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.ui.activity.PayActivity;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.lzy.okgo.model.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClusterSdkPayTest {

    private SdkServer server;
    private Activity game;
    /**
     * Each listener callback is recorded here as "paid <state>" or "fail <message>", in the order
     * it arrives.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void loggedIn() throws Exception {
        // The SDK keeps its first pay's ProgressDialog by design; that activity is gone in a later test.
        Field dialog = SdkHelper.class.getDeclaredField("progressDialog");
        dialog.setAccessible(true);
        // The field is private, so reflection is needed to clear it on the singleton before this
        // test's pay shows a dialog.
        dialog.set(SdkHelper.getInstance(), null);
        server = TestSupport.startServer();
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
        // Registering logs the user in; the empty onSuccess is enough, since the auth token is
        // what the wait below checks.
        HttpManager.userRegiest("player1", "secret123", new JsonCallback<LzyResponse<LoginResultBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
            }
        });
        TestSupport.waitUntil("login", () -> !UserUtils.getAuth().isEmpty());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(game, new GameListener() {
            public void loginSuccess(LoginResultBean bean) {
            }

            public void loginFail() {
            }

            public void logoutCallback(boolean ok) {
            }

            public void paySuccess(PayInfo info) {
                told.add("paid " + info.payState);
            }

            public void payFail(String message) {
                told.add("fail " + message);
            }
        });
        // Each Alipay pay returns this status unless a test changes it; the first Alipay test
        // expects it to end as "取消支付".
        PayTask.setResultStatus("6001");
        DoubleClickUtils.isDoubleClick(); // the pay guard's clock restarts with each test
        // Moving the clock 1100 ms after the guard's first call puts the clock past the guard's
        // window before the first pay.
        TestSupport.advance(1100);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Intent pay() {
        TestSupport.advance(1000); // past DoubleClickUtils' window
        // The amount "600" is in fen; the arguments fill the order that the server request
        // carries.
        ClusterSdk.pay(game, "cp-7", "gem", "60 gems", "600", "r1", "Hero", "s1", "S1", "ext", "http://cp/notify", 1);
        TestSupport.waitUntil("pay screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so each call of pay() sees only its own
        // PayActivity start.
        return shadowOf(game).getNextStartedActivity();
    }

    private PayActivity choose(String button) {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, pay()).setup().get();
        // Advancing by zero runs the tasks already posted, which adds the PayObtainDialog fragment
        // before the lookup.
        TestSupport.advance(0);
        DialogFragment dialog = (DialogFragment) pay.getFragmentManager().findFragmentByTag("PayObtainDialog");
        // Buttons are found by resource name through CommonUtils.getWidgetRes, not by R constants.
        dialog.getView().findViewById(CommonUtils.getWidgetRes(button)).performClick();
        return pay;
    }

    @Test
    public void alipayTellsTheGameUnpaidThenPaidWhenAlipaySaysSo() throws Exception {
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Pay");
        // Registering an activity for the alipays scheme makes the SDK find an Alipay app to hand
        // the payment to.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(alipay, filter);

        choose("tv_dialog_pay_obtain_ali");
        TestSupport.waitUntil("alipay answer", () -> told.size() == 1);
        assertEquals("fail 取消支付", told.get(0));
        String order = server.requests().stream().filter(l -> l.startsWith("POST /v1/jzac")).findFirst().get();
        // The order request sent to /v1/jzac carries the price as fs_value and the game's order id
        // as game_fs_num.
        assertTrue(order, order.contains("fs_value=600") && order.contains("game_fs_num=cp-7"));

        // The second attempt returns the other status, and the listener then reports payState 1.
        PayTask.setResultStatus("9000");
        choose("tv_dialog_pay_obtain_ali");
        TestSupport.waitUntil("alipay answer", () -> told.size() == 2);
        assertEquals("paid 1", told.get(1));
    }

    @Test
    public void wechatOpensTheWeixinLinkOfTheTenpayPage() {
        PayActivity pay = choose("tv_dialog_pay_obtain_wx");
        TestSupport.waitUntil("weixin intent", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent intent = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("weixin://wap/pay?prepayid"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aPaidOrderIsReportedToTheChannelOnce() throws Exception {
        // Toutiao is set up directly with app_id 7, and no other channel config is loaded.
        ChannelHelper.getInstance().init(new AssetsApp("toutiao.json", "{\"app_id\":7}"));
        ClusterSdk.onCreate(game);
        // Reset after onCreate, so that the only event left to appear is the purchase.
        AppLog.reset();
        String orderNo = pay().getStringExtra("trade_no");
        // Marking the order paid only after the first status query makes the SDK find the change
        // on a later poll.
        TestSupport.waitUntil("first status query", () -> TestSupport.requested(server, "order_num=" + orderNo));
        server.markPaid(orderNo);
        // 15 s on the clock brings the next status poll, which now sees the order as paid.
        TestSupport.advance(15000);
        TestSupport.waitUntil("purchase report", () -> !AppLog.events.isEmpty());
        TestSupport.advance(60000); // later ticks would report again
        TestSupport.waitForHttp();
        // 600 fen are reported as 6; the single entry shows that later polls of the same order did
        // not report it again.
        assertEquals("[purchase:6]", AppLog.events.toString());
    }

    @Test
    public void aRefusedOrderReachesPayFailAndARepeatTooSoonIsDropped() {
        // Two calls in a row without advancing the clock; the order's amount "0" is refused.
        for (int i = 0; i < 2; i++) {
            ClusterSdk.pay(game, "cp-8", "gem", "60 gems", "0", "r1", "Hero", "s1", "S1", "ext", "http://cp/notify", 1);
        }
        TestSupport.waitUntil("refusal", () -> !told.isEmpty());
        assertEquals("[fail 金额须为正整数（分）]", told.toString());
        // Only one order reaches the server, because the repeat is dropped before any request.
        assertEquals(1, server.requests().stream().filter(l -> l.startsWith("POST /v1/jzac")).count());
    }
}
