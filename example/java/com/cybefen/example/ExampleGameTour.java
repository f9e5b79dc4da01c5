/*
 * A Robolectric test that plays one session through ExampleGameActivity and the SDK's screens. It
 * registers an app for alipays: links, logs in with a guest account, uploads the role, pays twice
 * and logs out. Each step calls a game method, opens the activity the SDK started using the intent
 * it was started with, and finds the SDK's DialogFragment by tag. It then clicks buttons by
 * resource name and waits through TestSupport until lastHeard starts with the expected callback.
 * The server started once in startServer answers the SDK's requests.
 */
package com.cybefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.cybefen.clustersdk.TestSupport;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.ui.activity.PayActivity;
import com.dordadex.utils.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** A new player's first session: a guest account, Alipay, WeChat. See README. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApp.class)
public class ExampleGameTour {

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer(); // before the game's Application starts; it runs until the JVM ends
    }

    @Test
    public void tour() throws Exception {
        // The phone has Alipay: an app answers alipays:// links
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "AlipayLogin");
        // The filter matches ACTION_VIEW, the DEFAULT category and the alipays scheme, so
        // resolving an alipays: link finds the activity added below.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(alipay);
        pm.addIntentFilterForActivity(alipay, filter);
        // setup() drives create, start and resume, so ClusterSdk.onCreate and initListener have
        // run before login.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        say("tap Login");
        game.login();
        Dialog account = dialog(open(AccountObtainActivity.class), "AccountObtainDialog");
        // The guest account arrives asynchronously. The page counts as ready once the account text
        // is non-empty, and text() returns "" while the view is absent.
        TestSupport.waitUntil("guest page", () -> !text(account, "tv_account_yk_account").isEmpty());
        say("guest page: " + text(account, "tv_account_yk_account") + " / " + text(account, "tv_account_yk_pwd"));
        click(account, "btn_account_yk_entergame");
        hear(game, "loginSuccess");

        game.uploadRole();

        say("pay with Alipay (its stand-in answers 6001: not paid)");
        // Alipay resolves to the app registered above; this payment is expected to end in payFail.
        pay(game, "tv_dialog_pay_obtain_ali");
        hear(game, "payFail");

        say("pay with WeChat");
        pay(game, "tv_dialog_pay_obtain_wx");
        // WeChat payment ends in an activity start rather than a callback, so the test reads the
        // started intent instead of waiting on lastHeard.
        Intent link = started("the WeChat link");
        say("the SDK opens WeChat: " + link.getAction() + " " + link.getData());

        say("tap Logout");
        game.logout();
        hear(game, "logoutCallback");
    }

    private static void pay(ExampleGameActivity game, String button) {
        TestSupport.advance(1500); // the last pay dialog closes; pay() drops calls a second apart
        // Cleared so that hear() cannot match the payFail left by the previous payment.
        game.lastHeard = "";
        // nanoTime gives each of the two payments its own order id.
        game.pay("cp-" + System.nanoTime(), "600");
        click(dialog(open(PayActivity.class), "PayObtainDialog"), button);
    }

    private static Intent started(String what) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // once. The one-element array carries the result out of the lambda.
        TestSupport.waitUntil(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen the SDK started, as Android would. */
    private static <T extends Activity> T open(Class<T> screen) {
        // The activity is built with the recorded intent, so it receives the extras the SDK put
        // there.
        return Robolectric.buildActivity(screen, started(screen.getSimpleName())).setup().get();
    }

    private static Dialog dialog(Activity host, String tag) {
        // A tag with no fragment gives null here, so the cast value's getDialog() throws a
        // NullPointerException.
        return ((DialogFragment) host.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(Dialog dialog, String id) {
        // Ids are looked up by name through CommonUtils.getWidgetRes, as the SDK's own code does.
        TextView view = dialog.findViewById(CommonUtils.getWidgetRes(id));
        return view == null ? "" : view.getText().toString();
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(CommonUtils.getWidgetRes(id)).performClick();
    }

    private static void hear(ExampleGameActivity game, String call) {
        // A prefix match, because heard() appends details after the callback name.
        TestSupport.waitUntil(call, () -> game.lastHeard.startsWith(call));
    }

    private static void say(String line) {
        System.out.println("[tour] " + line);
    }
}
