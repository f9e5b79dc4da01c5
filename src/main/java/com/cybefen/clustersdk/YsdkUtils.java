/*
 * login only shows SdkHelper's login dialog. The result arrives through the YSDK UserListener
 * installed by setUserListener, so that listener must be set before a sign-in can finish here. A
 * successful notification is posted to YsdkConstants.LOGIN_URL with the open id and a
 * platform-dependent token. The server's LoginResultBean becomes SdkHelper's mUser, closes the
 * dialog and reaches the game's listener, while every failure shows a toast and calls loginFail.
 * logout clears YSDK, mUser and the saved authorization, then reports success. Shared state lives
 * in the SdkHelper singleton and in UserUtils.
 */
package com.cybefen.clustersdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.listener.GameListener;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * The YSDK (QQ / WeChat) path: the login dialog, the exchange of a YSDK sign-in for the SDK's
 * user, and logout.
 */
public class YsdkUtils {
    private static final String TAG = "YsdkUtils";

    public static void login(Activity activity) {
        SdkHelper.getInstance().showLoginDialog(activity);
    }

    public static void logout(Activity activity) {
        // Local state is cleared without a server call, so logoutCallback is given true in every
        // case.
        YSDKApi.logout();
        SdkHelper.getInstance().mUser = null;
        UserUtils.saveAuth("");
        GameListener listener = SdkHelper.getInstance().getGameListener();
        if (listener != null) {
            listener.logoutCallback(true);
        }
    }

    public static void setGameListener(GameListener gameListener) {
        SdkHelper.getInstance().setGameListener(gameListener);
    }

    public static void setUserListener(final Activity activity) {
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                // Only flag 0 goes on to the server exchange. Any other flag fails, and YSDK's msg
                // is appended to 登录失败 when present.
                if (ret.flag == 0) {
                    exchangeLogin(activity, ret);
                } else {
                    loginFailed(activity, TextUtils.isEmpty(ret.msg) ? "登录失败" : "登录失败：" + ret.msg);
                }
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
                // Wakeup and relation notifications are only logged.
                Log.d(TAG, "OnWakeupNotify: " + ret);
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
                Log.d(TAG, "OnRelationNotify: " + ret);
            }
        });
    }

    /**
     * Trades the YSDK sign-in for the SDK's user at the server.
     */
    private static void exchangeLogin(final Activity activity, UserLoginRet ret) {
        // QQ sign-ins send the pay token as access_token with login_type qq. Every other platform
        // sends the access token with wx.
        boolean qq = ret.platform == ePlatform.QQ.val();
        OkGo.<LzyResponse<LoginResultBean>>post(YsdkConstants.LOGIN_URL)
                .params("openid", ret.open_id)
                .params("access_token", qq ? ret.getPayToken() : ret.getAccessToken())
                .params("pf", ret.pf)
                .params("pfkey", ret.pf_key)
                .params("game", SdkHelper.getInstance().getGameKey())
                .params("login_type", qq ? "qq" : "wx")
                .execute(new JsonCallback<LzyResponse<LoginResultBean>>() {
                    // Written in convertResponse and read in onSuccess, which may run on different
                    // threads. It is true when the answer carried an Authorization header.
                    private volatile boolean headerSaved;

                    @Override
                    public LzyResponse<LoginResultBean> convertResponse(okhttp3.Response response) throws Throwable {
                        // Checked before super.convertResponse, which stores that header itself.
                        headerSaved = !TextUtils.isEmpty(response.header("Authorization"));
                        return super.convertResponse(response);
                    }

                    @Override
                    public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                        LoginResultBean bean = response.body().data;
                        // An answer without data is treated as a failed login.
                        if (bean == null) {
                            loginFailed(activity, "登录失败");
                            return;
                        }
                        // The header's token is saved by JsonCallback; else the token of the body.
                        if (!headerSaved && !TextUtils.isEmpty(bean.getToken())) {
                            UserUtils.saveAuth(bean.getToken());
                        }
                        // mUser is set before loginSuccess fires, so code that reacts to the
                        // callback already finds the user in SdkHelper.
                        SdkHelper.getInstance().mUser = bean;
                        SdkHelper.getInstance().dismissLoginDialog();
                        GameListener listener = SdkHelper.getInstance().getGameListener();
                        if (listener != null) {
                            listener.loginSuccess(bean);
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        // Server business errors and network failures both end here, with the
                        // message JsonCallback chose.
                        loginFailed(activity, message);
                    }
                });
    }

    /**
     * Shared by the YSDK and server failure paths. The user sees the message, but the game only
     * gets loginFail, without it.
     */
    private static void loginFailed(Context context, String message) {
        showToast(context, message);
        GameListener listener = SdkHelper.getInstance().getGameListener();
        if (listener != null) {
            listener.loginFail();
        }
    }

    public static void showToast(Context context, String message) {
        CommonUtils.showToast(context, message);
    }
}
