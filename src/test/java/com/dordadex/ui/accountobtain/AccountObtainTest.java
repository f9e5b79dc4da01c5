/*
 * Robolectric tests of the account dialog that ClusterSdk.login opens inside
 * AccountObtainActivity, run against the stub server. start initialises ClusterSdk with an app
 * whose assets carry toutiao.json. Its listener records what the game hears into game as
 * "ok:slug:token", "fail" or "logout". open and show build the started activity and find the
 * dialog by tag. view, text, type and click reach widgets by resource name on the pager's current
 * page only. Tests assert the callbacks, the toasts, what UserUtils stored, AppLog events and
 * which paths reached the server.
 */
package com.dordadex.ui.accountobtain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.cybefen.channel.utils.AssetsApp;
import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.TestSupport;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.stubserver.SdkServer;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.viewpager.CommonViewPagerAdapter;
import com.dordadex.view.viewpager.NoScrollViewPager;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountObtainTest {

    /**
     * Copy-on-write so waitUntil conditions can read it while callbacks add to it.
     */
    private final List<String> game = new CopyOnWriteArrayList<>();
    private SdkServer server;
    private Application app;
    private Activity activity;
    private AccountObtainDialog dialog;

    @Before
    public void start() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Clears recorded AppLog events so the register tests see only their own
        // "register:mobile:true".
        AppLog.reset();
        ClusterSdk.init(new AssetsApp("toutiao.json", "{\"app_id\":\"42\"}"), "1001");
        Activity gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.onCreate(gameActivity);
        ClusterSdk.initListener(gameActivity, new GameListener() {
            public void loginSuccess(LoginResultBean b) { game.add("ok:" + b.getSlug() + ":" + b.getToken()); }
            public void loginFail() { game.add("fail"); }
            public void logoutCallback(boolean ok) { game.add("logout"); }
            public void paySuccess(PayInfo payInfo) { }
            public void payFail(String message) { }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void guestPageShowsAnAccountThatEntersTheGame() {
        open(true);
        String account = text("tv_account_yk_account");
        click("btn_account_yk_entergame");
        TestSupport.waitUntil("login", () -> game.size() > 0);
        // A guest login must hand the game the uid and auth that UserUtils saved for the new
        // account.
        assertTrue(game.get(0).startsWith("ok:" + UserUtils.getUserUid() + ":" + UserUtils.getAuth()));
        assertEquals(account, UserUtils.getUsername());
        assertTrue(UserUtils.isYk() && activity.isFinishing());
    }

    @Test
    public void passwordLoginTellsTheServersErrorThenLogsIn() {
        String slug = register("player01", "secret1");
        // An empty saved password leaves the account known but unable to log in by itself, so open
        // shows the password page instead of logging straight in.
        UserUtils.saveUserPwd("player01", "");
        open(false);
        type("et_account_login_pwd", "wrong12");
        click("btn_account_login_login");
        // A wrong password makes the game hear "fail", the toast shows the server's message and
        // the screen stays open for another try.
        TestSupport.waitUntil("failure", () -> game.contains("fail"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        type("et_account_login_pwd", "secret1");
        click("btn_account_login_login");
        // Size 2 because the earlier "fail" stays in the list ahead of the successful login.
        TestSupport.waitUntil("login", () -> game.size() == 2);
        assertEquals("ok:" + slug + ":" + UserUtils.getAuth(), game.get(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedCredentialsLogInWithoutTheDialog() {
        String slug = register("player02", "secret2");
        UserUtils.saveUserPwd("player02", "secret2"); // as an earlier login leaves them
        // With both the password and the login info saved, open logs in from storage and no
        // AccountObtainDialog fragment is ever added.
        UserUtils.saveUserLoginInfo(slug, "", "", "player02");
        open(false);
        TestSupport.waitUntil("login", () -> game.size() > 0);
        assertEquals("ok:" + slug + ":" + UserUtils.getAuth(), game.get(0));
        assertTrue(activity.isFinishing());
        assertNull(activity.getFragmentManager().findFragmentByTag("AccountObtainDialog"));
    }

    @Test
    public void switchAccountClosesTheLoggingInScreenAndTheNewDialogLogsIn() {
        String slug = register("player03", "secret3");
        UserUtils.saveUserPwd("player03", "secret3");
        Activity loggingIn;
        synchronized (server) { // holds the server's answers until the switch is clicked
            open(false);
            loggingIn = activity;
            // While the block holds the server's lock, the LoggingInDialog is still showing
            // because its login request has no answer yet.
            View logging = activity.getFragmentManager().findFragmentByTag("LoggingInDialog").getView();
            logging.findViewById(CommonUtils.getWidgetRes("btn_dialog_logging_in_switch")).performClick();
            assertTrue(loggingIn.isFinishing());
            show(false); // the activity the switch started, before the server answers the logout
        }
        // Once the lock is released the server answers. The logout reaches the game, and the new
        // dialog shows the login page with the account filled in and the password empty.
        TestSupport.waitUntil("logout", () -> game.contains("logout"));
        assertNull(activity.getFragmentManager().findFragmentByTag("LoggingInDialog"));
        assertEquals("player03", text("et_account_login_account"));
        assertEquals("", text("et_account_login_pwd"));
        type("et_account_login_pwd", "secret3");
        click("btn_account_login_login");
        TestSupport.waitUntil("login", () -> game.size() == 2);
        // The whole list pins the order: the logout from the switch comes before the new login.
        assertEquals("[logout, ok:" + slug + ":" + UserUtils.getAuth() + "]", game.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneCodeLogsIn() {
        open(true);
        // From the guest page, back leads to the password login page, and from there to phone
        // login.
        click("iv_account_yk_back");
        click("tv_account_login_phone");
        type("et_account_phonelogin_phone", "13800000001");
        click("gbv_account_phonelogin_getsmscode");
        // The disabled code button is taken as the sign that the server accepted the code request.
        TestSupport.waitUntil("code", () -> !view("gbv_account_phonelogin_getsmscode").isEnabled());
        // smsCode reads the code the stub server issued for that number.
        type("et_account_phonelogin_smscode", server.smsCode("13800000001"));
        click("btn_account_phonelogin_login");
        TestSupport.waitUntil("login", () -> game.size() > 0);
        assertTrue(game.get(0).endsWith(":" + UserUtils.getAuth()) && activity.isFinishing());
        assertEquals("13800000001", UserUtils.getUsername());
    }

    @Test
    public void randomAccountRegistersAndReportsTheRegistration() {
        open(true);
        String guest = text("tv_account_yk_account");
        click("iv_account_yk_back");
        click("tv_account_login_regiest");
        click("tv_account_userregiest_random");
        // The random account filled into the register field is expected to equal the one the guest
        // page showed.
        TestSupport.waitUntil("random account", () -> guest.equals(text("et_account_userregiest_account")));
        click("btn_account_userregiest_regiest");
        TestSupport.waitUntil("success page", () -> view("tv_account_success_account") != null);
        assertEquals(guest, text("tv_account_success_account"));
        // Registration logs the game in and reports the register event to AppLog before the
        // success page is confirmed.
        assertTrue(game.get(0).startsWith("ok:") && AppLog.events.contains("register:mobile:true"));
        click("btn_account_success_entergame");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneRegistrationLogsIn() {
        open(true);
        click("iv_account_yk_back");
        click("tv_account_login_phone");
        click("tv_account_phonelogin_regiest");
        type("et_account_phoneregiest_phone", "13800000002");
        click("gbv_account_phoneregiest_getsmscode");
        // Waits on the server having issued a code rather than on the button state.
        TestSupport.waitUntil("code", () -> server.smsCode("13800000002") != null);
        type("et_account_phoneregiest_smscode", server.smsCode("13800000002"));
        type("et_account_phoneregiest_pwd", "secret4");
        click("btn_account_phoneregiest_regiest");
        TestSupport.waitUntil("login", () -> game.size() > 0);
        assertTrue(activity.isFinishing() && AppLog.events.contains("register:mobile:true"));
        assertEquals("secret4", UserUtils.getUserPwd());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        // Creates the phone account directly on the server: a code request, then a phone
        // registration with "oldpass" using that code.
        TestSupport.post(server, "v1/sms/register", "tel=13800000003");
        TestSupport.post(server, "v1/user/type/tel", "tel=13800000003&password=oldpass&code=" + server.smsCode("13800000003"));
        UserUtils.saveUserPwd("13800000003", "");
        open(false);
        click("tv_account_login_forget");
        type("et_account_forget_phone", "13800000003");
        click("gbv_account_forget_getsmscode");
        TestSupport.waitUntil("code", () -> server.smsCode("13800000003") != null);
        type("et_account_forget_smscode", server.smsCode("13800000003"));
        type("et_account_forget_newpwd", "newpass");
        type("et_account_forget_newpwdagain", "newpass");
        click("btn_account_forget_confirm");
        // After a successful reset the dialog returns to the password page, where the new password
        // must log in.
        TestSupport.waitUntil("login page", () -> view("et_account_login_pwd") != null);
        type("et_account_login_pwd", "newpass");
        click("btn_account_login_login");
        TestSupport.waitUntil("login", () -> game.size() > 0);
        assertTrue(game.get(0).startsWith("ok:"));
    }

    @Test
    public void emptyFieldsAndUnequalPasswordsSendNothingAndCodeErrorsResetTheButton() {
        UserUtils.saveUserPwd("player05", "");
        open(false);
        click("btn_account_login_login");
        assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
        // Clicking login with empty fields still reports "fail" to the game, and exactly once.
        assertEquals("[fail]", game.toString());
        click("tv_account_login_forget");
        click("btn_account_forget_confirm");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type("et_account_forget_phone", "13800000004");
        type("et_account_forget_smscode", "123456");
        type("et_account_forget_newpwd", "newpass");
        type("et_account_forget_newpwdagain", "newpasS");
        click("btn_account_forget_confirm");
        assertEquals("两次输入的密码不同", ShadowToast.getTextOfLatestToast());
        click("iv_account_forget_back");
        click("tv_account_login_phone");
        // A 7-digit number is refused. The toast arrives asynchronously and the code button stays
        // enabled for a retry.
        type("et_account_phonelogin_phone", "1380000");
        click("gbv_account_phonelogin_getsmscode");
        TestSupport.waitUntil("error", () -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view("gbv_account_phonelogin_getsmscode").isEnabled());
        assertFalse(TestSupport.requested(server, "v1/login") || TestSupport.requested(server, "v1/password"));
    }

    /** ClusterSdk.login, then the activity it starts; a fresh device first waits for its guest page. */
    private void open(boolean guestPage) {
        ClusterSdk.login(activity);
        show(guestPage);
    }

    private void show(boolean guestPage) {
        // getNextStartedActivity consumes the intent it returns, so show must be called once for
        // each activity the SDK starts.
        activity = Robolectric.buildActivity(AccountObtainActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        dialog = (AccountObtainDialog) activity.getFragmentManager().findFragmentByTag("AccountObtainDialog");
        if (guestPage) {
            // The guest page's account view appears only after setup, so a fresh device waits for
            // it.
            TestSupport.waitUntil("guest page", () -> view("tv_account_yk_account") != null);
        }
    }

    private View view(String id) {
        // Only the current pager page is searched, so an id from another page gives null. The
        // waits use this to detect page changes.
        NoScrollViewPager pager = dialog.getView().findViewById(CommonUtils.getWidgetRes("vp_dialog_account_obtain_content"));
        View page = ((CommonViewPagerAdapter) pager.getAdapter()).getDatas().get(pager.getCurrentItem());
        return page.findViewById(CommonUtils.getWidgetRes(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(String id) {
        view(id).performClick();
        // Runs main-looper work the click posted. Server answers still have to be awaited with
        // waitUntil.
        TestSupport.advance(0);
    }

    private String register(String account, String password) {
        // Registers on the server directly and returns data.slug from its JSON answer.
        String body = TestSupport.post(server, "v1/user", "account=" + account + "&password=" + password);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("slug").getAsString();
    }
}
