/*
 * Drives the user center and gift list dialogs end to end against an SdkServer started fresh for
 * each test. The tests cover phone binding with a gift code, password, phone and real-name
 * changes, guest upgrade with logout and re-login, and gift-list reload and empty states. signIn
 * creates an account through HttpManager and keeps it in UserUtils. open starts a dialog through
 * the engine and builds SdkUserCenterActivity from the intent that was started. v finds widgets on
 * whichever ViewPager page is current. Server replies arrive asynchronously, so each step that
 * depends on them polls with waitUntil rather than asserting at once.
 */
package com.dordadex.ui.usercenter;

import static com.cybefen.clustersdk.TestSupport.requested;
import static com.cybefen.clustersdk.TestSupport.waitUntil;
import static com.dordadex.utils.CommonUtils.getWidgetRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.TestSupport;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;
import com.cybefen.clustersdk.listener.GameListener;
import com.cybefen.stubserver.SdkServer;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.YKRegiestResult;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.ui.activity.SdkUserCenterActivity;
import com.dordadex.user.UserUtils;
import com.dordadex.view.viewpager.CommonViewPagerAdapter;
import com.lzy.okgo.model.Response;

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
public class UserCenterDialogTest {

    /**
     * TEL is the first number bound; TEL2 is the number the bound phone is changed to.
     */
    private static final String TEL = "13800000001", TEL2 = "13900000002";
    /**
     * Started in start and stopped in stop, so SMS codes, accounts and gifts never carry over
     * between tests.
     */
    private SdkServer server;
    private Activity center;
    private View root;

    @Before
    public void start() {
        server = TestSupport.startServer();
        ClusterSdk.init(RuntimeEnvironment.getApplication(), "1001");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A new account on the server stand-in, signed in and kept as the account dialog keeps it. */
    private void signIn(boolean guest) {
        // On success it stores the slug, the token UserUtils already holds, and the phone and nick
        // name from the answer. It then sets the login-ok flag that signIn waits on.
        JsonCallback<LzyResponse<LoginResultBean>> keep = new JsonCallback<LzyResponse<LoginResultBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<LoginResultBean>> r) {
                LoginResultBean d = r.body().data;
                UserUtils.saveUserLoginInfo(d.getSlug(), UserUtils.getUserToken(), d.getTel(), d.getNick_name());
                UserUtils.setLoginOkState();
            }
        };
        if (!guest) {
            // The password secret1 is the old password the account test types when changing to
            // secret2.
            HttpManager.userRegiest("player1", "secret1", keep);
        } else {
            // Guest path: register a guest, mark the user as a guest, then log in with the
            // generated account and password through the same keep callback.
            HttpManager.ykRegister(new JsonCallback<LzyResponse<YKRegiestResult>>() {
                @Override
                public void onSuccess(Response<LzyResponse<YKRegiestResult>> r) {
                    UserUtils.saveYk("0");
                    HttpManager.userLogin(r.body().data.getAccount(), r.body().data.getPassword(), keep);
                }
            });
        }
        // Blocks until keep has run, so callers can rely on a stored session right after signIn
        // returns.
        waitUntil("a session", UserUtils::getLoginOkState);
    }

    /**
     * Both entry points show their dialog in SdkUserCenterActivity. Calling open again builds a
     * new activity and replaces center and root, which is how tests reopen after the dialog
     * finishes.
     */
    private void open(boolean gifts) {
        if (gifts) {
            DordaDexEngine.getEngineInstance().startGiftPackageList();
        } else {
            DordaDexEngine.getEngineInstance().startUserCenter();
        }
        // Reads the application's next started intent, so the engine call must come just before
        // this on every open.
        center = Robolectric.buildActivity(SdkUserCenterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        root = ((DialogFragment) center.getFragmentManager().findFragmentByTag("UserCenterDialog")).getView();
    }

    /** A view of the page shown now (null when that page has none). */
    private <T extends View> T v(String id) {
        // Only the current page is searched; a caller waits for a widget to become non-null to
        // learn that the pager has switched pages.
        ViewPager pager = root.findViewById(getWidgetRes("vp_dialog_user_center_content"));
        View page = ((CommonViewPagerAdapter) pager.getAdapter()).getDatas().get(pager.getCurrentItem());
        return page.findViewById(getWidgetRes(id));
    }

    private String text(String id) {
        // Yields "" when the page lacks the view, so waitUntil lambdas can poll before the page is
        // shown.
        return v(id) == null ? "" : this.<TextView>v(id).getText().toString();
    }

    private void type(String id, String text) {
        this.<TextView>v(id).setText(text);
    }

    @Test
    public void accountBindsAPhoneForAGiftCodeChangesPasswordAndPhoneAndCertifies() {
        // A fresh non-guest account has no phone, so changing the password is refused until one is
        // bound.
        signIn(false);
        open(false);
        v("tv_dialog_user_account_modify_password").performClick();
        assertEquals("请您先绑定手机后修改", ShadowToast.getTextOfLatestToast());

        v("tv_dialog_user_account_bind_or_modify_phone").performClick();
        type("et_dialog_bindphonelayout_input_phone", TEL);
        // The click makes the server issue an SMS code for TEL, which is then typed back as the
        // user would.
        v("gbv_dialog_bindphonelayout_getsmscode").performClick();
        waitUntil("the SMS code", () -> server.smsCode(TEL) != null);
        type("et_dialog_bindphonelayout_input_smscode", server.smsCode(TEL));
        v("btn_dialog_bindphonelayout_bindphone").performClick();
        String code = "tv_dialog_bindphone_success_layout_gift_package_code";
        // After binding, the success page shows a gift code of twelve upper-case letters or
        // digits.
        waitUntil("the gift code", () -> text(code).matches("[A-Z0-9]{12}"));
        // Getting the gift copies the shown code to the clipboard, checked against the label.
        v("btn_dialog_bindphone_success_layout_get_gift_package").performClick();
        ClipboardManager clip = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(code), clip.getPrimaryClip().getItemAt(0).getText().toString());
        v("iv_dialog_bindphone_success_layout_close").performClick();
        assertTrue(center.isFinishing());

        // Reopened with a phone now bound, the same password entry leads to the change page
        // instead of the toast.
        open(false);
        v("tv_dialog_user_account_modify_password").performClick();
        type("et_dialog_modifpwdlayout_input_oldpwd", "secret1");
        type("et_dialog_modifpwdlayout_input_newpwd", "secret2");
        type("et_dialog_resetpwdlayout_input_newpwdagin", "secret2");
        v("btn_dialog_modifpwdlayout_update").performClick();
        // Success is read from the password UserUtils stores, not from the screen.
        waitUntil("the new password", () -> "secret2".equals(UserUtils.getUserPwd()));

        // With a phone bound, this entry opens the change-phone page, which needs SMS codes for
        // both the old and the new number.
        v("tv_dialog_user_account_bind_or_modify_phone").performClick();
        v("gbv_dialog_bind_phone_layout_get_old_phone_smscode").performClick();
        type("et_dialog_bind_new_phone_layout_input_phone", TEL2);
        v("gbv_dialog_bind_phone_layout_get_new_phone_smscode").performClick();
        waitUntil("both SMS codes", () -> server.smsCode(TEL) != null && server.smsCode(TEL2) != null);
        type("et_dialog_bind_phone_layout_input_old_phone_smscode", server.smsCode(TEL));
        type("et_dialog_bind_phone_layout_input_new_phone_smscode", server.smsCode(TEL2));
        v("btn_dialog_bind_new_phone_layout_confirm").performClick();
        waitUntil("the new phone", () -> TEL2.equals(UserUtils.getUserPhone()));

        // Once certified, the real-name entry reads as certified and is disabled.
        v("tv_dialog_user_account_real_name").performClick();
        type("et_dialog_certify_input_real_name", "张三");
        type("et_dialog_certify_input_id_num", "11010519491231002X");
        v("btn_dialog_certify_confirm").performClick();
        waitUntil("the certified label", () -> "已实名".equals(text("tv_dialog_user_account_real_name")));
        assertFalse(v("tv_dialog_user_account_real_name").isEnabled());
    }

    @Test
    public void guestUpgradesLogsOutAndLogsInWithTheNewAccount() {
        // CopyOnWriteArrayList because the listener may be called off the test thread while
        // waitUntil reads the list.
        List<String> game = new CopyOnWriteArrayList<>();
        Activity gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ClusterSdk.initListener(gameActivity, new GameListener() {
            public void loginSuccess(LoginResultBean b) { game.add(b.getSlug()); }
            public void loginFail() { game.add("fail"); }
            public void logoutCallback(boolean ok) { }
            public void paySuccess(PayInfo payInfo) { }
            public void payFail(String message) { }
        });
        // player1 is created directly on the server so that the upgrade attempt with that name is
        // refused.
        TestSupport.post(server, "v1/user", "account=player1&password=secret1");
        signIn(true);
        // The guest's uid is what the game must receive after logging in with the upgraded
        // account, so the upgrade keeps the account id.
        String guest = UserUtils.getUserUid(), guestName = UserUtils.getUsername();
        open(false);
        v("tv_dialog_user_account_modify_password").performClick();
        assertEquals("游客账户不支持修改密码", ShadowToast.getTextOfLatestToast());

        v("tv_dialog_user_account_update_account").performClick();
        type("et_dialog_accountupdatelayout_input_account", "player1");
        type("et_dialog_accountupdatelayout_input_newpwd", "Sword#2024");
        v("btn_dialog_accountupdatelayout_update").performClick();
        // After the refusal the user is still a guest with the old name.
        waitUntil("the refusal", () -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserUtils.isYk());
        assertEquals(guestName, UserUtils.getUsername());
        // Only the account field is retyped; the password typed before is reused.
        type("et_dialog_accountupdatelayout_input_account", "knight_77");
        v("btn_dialog_accountupdatelayout_update").performClick();
        // Success returns to the main page, detected by its upgrade entry being findable again,
        // now hidden.
        waitUntil("the main page", () -> v("tv_dialog_user_account_update_account") != null);
        assertEquals("账号升级成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v("tv_dialog_user_account_update_account").getVisibility());

        // Confirming logout closes the dialog, sends GET /v1/logout to the server and clears the
        // login-ok flag.
        v("tv_dialog_user_account_logout").performClick();
        v("btn_dialog_logout_layout_confim").performClick();
        waitUntil("the dialog closed", center::isFinishing);
        assertTrue(requested(server, "GET /v1/logout"));
        assertFalse(UserUtils.getLoginOkState());

        // The login dialog opens with the upgraded account name already filled in, so only the
        // password is typed.
        ClusterSdk.login(gameActivity);
        Activity login = Robolectric.buildActivity(AccountObtainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager pager = login.getFragmentManager().findFragmentByTag("AccountObtainDialog").getView()
                .findViewById(getWidgetRes("vp_dialog_account_obtain_content"));
        View page = ((CommonViewPagerAdapter) pager.getAdapter()).getDatas().get(pager.getCurrentItem());
        assertEquals("knight_77", ((TextView) page.findViewById(getWidgetRes("et_account_login_account"))).getText().toString());
        ((TextView) page.findViewById(getWidgetRes("et_account_login_pwd"))).setText("Sword#2024");
        page.findViewById(getWidgetRes("btn_account_login_login")).performClick();
        // The game's listener must have received exactly one result: a loginSuccess carrying the
        // guest's uid, with no loginFail.
        waitUntil("the login", () -> !game.isEmpty());
        assertEquals("[" + guest + "]", game.toString());
    }

    @Test
    public void giftListReloadsAfterAFailureFetchesCodesAndShowsEmpty() {
        // Opened before any sign-in, the first load fails and a reload button is offered. Signing
        // in and then reloading fills the list.
        open(true);
        View reload = root.findViewById(getWidgetRes("btn_dialog_user_center_reload"));
        waitUntil("a reload offered", () -> reload.getVisibility() == View.VISIBLE);
        signIn(false);
        reload.performClick();
        ListView list = root.findViewById(getWidgetRes("lv_dialog_gift_package_list"));
        waitUntil("the gifts", () -> list.getAdapter() != null);
        // The server serves three gifts at first.
        assertEquals(3, list.getCount());
        // getView with a null convertView builds a fresh row from the adapter each time, so
        // polling it sees the code once obtaining the gift has updated the data.
        list.getAdapter().getView(0, null, list).findViewById(getWidgetRes("btn_item_gift_package_obtain")).performClick();
        waitUntil("the gift's code", () -> ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(getWidgetRes("tv_item_gift_package_code"))).getText().toString().matches("[A-Z0-9]{12}"));

        // With no gifts on the server, reopening the list shows the empty view with its text
        // instead of rows.
        server.clearGifts();
        open(true);
        TextView empty = root.findViewById(getWidgetRes("tv_dialog_user_center_empty"));
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无礼包", empty.getText().toString());
    }
}
