/*
 * Robolectric test of a whole session: guest login through the account dialog, the floating ball
 * and its menu, logout, and switching accounts. `loginDialog` takes the next started
 * AccountObtainActivity and returns its dialog's view. `enterAsGuest` clicks the guest button,
 * waits for the listener's login, then resumes the game so the ball is shown. `menu` taps the ball
 * and returns the popup it opens. The xxhdpi qualifier sets the screen density, which the slipping
 * tap in `menu` depends on.
 */
package com.cybefen.clustersdk;

import static com.dordadex.utils.CommonUtils.getWidgetRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.stubserver.SdkServer;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.ui.activity.SdkUserCenterActivity;
import com.dordadex.ui.activity.WebActivity;
import com.dordadex.user.UserUtils;
import com.dordadex.view.floatview.FloatPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ClusterSdkSessionTest {

    /**
     * A copy-on-write list, so that waitUntil can read it while listener callbacks add to it.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;

    private View loginDialog() {
        // Removes the intent from the queue, so each call must match exactly one login request.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountObtainActivity.class.getName(), intent.getComponent().getClassName());
        return ((DialogFragment) Robolectric.buildActivity(AccountObtainActivity.class, intent).setup().get()
                .getFragmentManager().findFragmentByTag("AccountObtainDialog")).getView();
    }

    private void resume() {
        ClusterSdk.onResume(game);
        // Idling the main looper runs what onResume posted, such as showing or hiding the ball.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterAsGuest(View dialog) {
        TestSupport.waitUntil("the guest page", () -> dialog.findViewById(getWidgetRes("btn_account_yk_entergame")) != null);
        dialog.findViewById(getWidgetRes("btn_account_yk_entergame")).performClick();
        TestSupport.waitUntil("the game told of the login", () -> told.contains("login"));
        resume();
    }

    private View menu() {
        View touched = FloatPopup.getInstance().getContentView().getRootView();
        // The DOWN and UP are sent to the root of the ball's window, at the points the ball's
        // touch handling receives.
        touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 600, 0));
        // A tap that slips 10 px, under the touch slop of a high-density screen, still opens the menu.
        touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 606, 0));
        // The menu is the latest PopupWindow that Robolectric has seen.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void ballShowsAfterLoginOnlyItsMenuOpensPagesAndLogoutTellsTheGame() {
        SdkServer server = TestSupport.startServer();
        ClusterSdk.init(app, "1001");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(game, new GameListener() {
            public void loginSuccess(LoginResultBean bean) { told.add("login"); }
            public void loginFail() { }
            public void logoutCallback(boolean ok) { told.add("logout " + ok); }
            public void paySuccess(PayInfo info) { }
            public void payFail(String message) { }
        });
        resume();
        // Before any login, resuming the game does not show the ball.
        assertFalse(FloatPopup.getInstance().isShowing());

        // First run: the account dialog makes a guest account to enter with.
        ClusterSdk.login(game);
        enterAsGuest(loginDialog());
        FloatPopup ball = FloatPopup.getInstance();
        assertTrue(ball.isShowing());

        View menu = menu();
        // The menu shows the logged-in user's name.
        assertEquals(UserUtils.getUsername(), ((TextView) menu.findViewById(getWidgetRes("tv_float_menu_nickname"))).getText().toString());
        menu.findViewById(getWidgetRes("ll_float_menu_account")).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SdkUserCenterActivity.class.getName(), started.getComponent().getClassName());
        menu.findViewById(getWidgetRes("ll_float_menu_gift_package")).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("gift_package", started.getStringExtra("load"));
        // The announcement and customer entries both open WebActivity, each with its own "page"
        // extra.
        for (String[] entry : new String[][] {{"announcement", WebActivity.ANNOUNCE_URL}, {"customer", WebActivity.SERVICE_URL}}) {
            menu.findViewById(getWidgetRes("ll_float_menu_" + entry[0])).performClick();
            started = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(entry[1], started.getStringExtra("page"));
        }

        ClusterSdk.logout(game);
        TestSupport.waitUntil("the game told of the logout", () -> told.contains("logout true"));
        // Logout sends GET /v1/logout before the game hears "logout true".
        assertTrue(TestSupport.requested(server, "GET /v1/logout"));
        ClusterSdk.onPause(game);
        resume();
        // After logout, a pause and resume leave the ball hidden.
        assertFalse(ball.isShowing());
        int requests = server.requests().size();
        ClusterSdk.login(game);
        View again = loginDialog();
        assertTrue(again.isShown());
        // The second login shows the dialog without sending any request, since the request count
        // is unchanged.
        assertEquals(requests, server.requests().size());

        // Switch account: the login step, built before the logout answers, shows the dialog at once.
        told.clear();
        // This opens the guest page again in the same dialog before entering.
        again.findViewById(getWidgetRes("tv_account_login_yk")).performClick();
        enterAsGuest(again);
        menu().findViewById(getWidgetRes("tv_float_menu_switch_account")).performClick();
        // The dialog is checked before the logout callback is awaited, which shows it opens before
        // the server answers.
        assertTrue(loginDialog().isShown());
        TestSupport.waitUntil("the switch's logout", () -> told.contains("logout true"));
        // Two logouts in total: the explicit one and the one from switching accounts.
        assertEquals(2, server.requests().stream().filter(l -> l.startsWith("GET /v1/logout")).count());
        server.stop();
    }
}
