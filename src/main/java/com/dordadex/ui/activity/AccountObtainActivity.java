/*
 * Runs a login flow as soon as it is created. It first hides the navigation bar. If saved
 * credentials exist, it logs in with them over HTTP and shows a logging-in dialog that also lets
 * the user switch accounts. On success it passes the uid and token to every callback registered
 * with the engine, then closes. On error, or when no credentials are saved, it shows the
 * account-obtain dialog, and dismissing that dialog closes the activity. The activity itself is
 * passed to that dialog as a UserLoginCallBack, so the dialog's results also reach the engine's
 * callbacks through loginSuccess and loginFail.
 */
package com.dordadex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dordadex.engine.UserLoginCallBack;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.ui.accountobtain.AccountObtainDialog;
import com.dordadex.ui.usercenter.LoggingInDialog;
import com.dordadex.user.UserUtils;

public class AccountObtainActivity extends Activity implements UserLoginCallBack {

    /**
     * Created in the request's onStart and dismissed in onFinish or switchAccount. It stays null
     * until the request starts, which is why onFinish checks it first.
     */
    LoggingInDialog loggingInDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideNav(this.getWindow());

        startlogin();
    }


    private void startlogin() {
        // With saved credentials the login runs without user input. Without them, control goes
        // straight to the manual dialog.
        boolean haveUserInfo = UserUtils.haveUserInfo();
        if (haveUserInfo) {
            HttpManager.userLogin(UserUtils.getUsername(), UserUtils.getUserPwd(), new JsonCallback<LzyResponse<LoginResultBean>>() {
                @Override
                public void onStart(Request<LzyResponse<LoginResultBean>, ? extends Request> request) {
                    super.onStart(request);
                    loggingInDialog = new LoggingInDialog();
                    loggingInDialog.show(getFragmentManager(), UserUtils.getUsername(), new LoggingInDialog.SwitchAccountListener() {
                        @Override
                        public void switchAccount() {
                            // Cancels OkGo requests tagged USER_LOGIN before logging out. Control
                            // then returns to the engine's login step, and this activity closes.
                            OkGo.getInstance().cancelTag(HttpConstants.USER_LOGIN);
                            loggingInDialog.dismissAllowingStateLoss();
                            DordaDexEngine.getEngineInstance().sdklogout();
                            DordaDexEngine.getEngineInstance().startLoginStep();
                            AccountObtainActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                    // The uid and token come from UserUtils, not from the response object. The
                    // activity finishes only after every callback has been told.
                    AccountObtainActivity.this.loginSuccess(UserUtils.getUserUid(), UserUtils.getUserToken());
                    AccountObtainActivity.this.finish();
                }

                @Override
                public void onError(String msg, int code) {
                    // The activity stays open until the user dismisses this fallback dialog.
                    showAccountObtainDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Guards the case where onStart never created the dialog.
                    if (loggingInDialog != null) {
                        loggingInDialog.dismissAllowingStateLoss();
                    }
                }
            });
        } else {
            showAccountObtainDialog();
        }
    }

    private void showAccountObtainDialog() {
        AccountObtainDialog userLoginDialog = new AccountObtainDialog();
        // Closing the dialog by any route finishes the activity, so it never stays open with
        // nothing shown.
        userLoginDialog.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                AccountObtainActivity.this.finish();
            }
        });
        // Passing this activity as the callback routes the dialog's outcome through loginSuccess
        // and loginFail below.
        userLoginDialog.show(getFragmentManager(), this);
    }


    /**
     * Records the logged-in state first, then notifies each registered callback in list order.
     * With an empty list, only the state changes.
     */
    @Override
    public void loginSuccess(String uid, String token) {
        UserUtils.setLoginOkState();
        for (UserLoginCallBack loginCallBack : DordaDexEngine.getEngineInstance().getLoginCallBackList()) {
            loginCallBack.loginSuccess(uid, token);
        }
    }

    @Override
    public void loginFail() {
        for (UserLoginCallBack loginCallBack : DordaDexEngine.getEngineInstance().getLoginCallBackList()) {
            loginCallBack.loginFail();
        }
    }


    /**
     * Applies a single hide-navigation flag straight away. A listener then reapplies a fuller flag
     * set each time the system UI visibility changes, for example when a swipe brings the bar
     * back. KitKat and later add immersive sticky mode; older versions use low profile instead.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void hideNav(final Window window) {
        if (window != null) {
            //隐藏导航栏
            int options = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.getDecorView().setSystemUiVisibility(options);


            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {

                    int options = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        options = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    } else {
                        options = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    }
                    window.getDecorView().setSystemUiVisibility(options);
                }
            });
        }
    }
}
