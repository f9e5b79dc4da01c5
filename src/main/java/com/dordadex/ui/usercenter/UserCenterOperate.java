/*
 * Runs the user-center screen's account actions: it validates form input, sends the matching
 * HttpManager request and reports every outcome back through one UserCenterCallBack. Navigation
 * methods only forward to that callback. Each network method first checks its fields and returns
 * with a failure message before any request is sent. Most requests call startLoad in onStart and
 * endLoad in onFinish, so the loading state wraps the whole call. SMS-code methods also drive a
 * GetYzmButtonView countdown: it starts only on server success and stops on any failure. The gift
 * requests hand the callback a ReloadCallback that repeats the same call with the same views.
 */
package com.dordadex.ui.usercenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.callback.ReloadCallback;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.GiftPackageBean;
import com.dordadex.http.update.bean.GiftPackageCode;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.GetYzmButtonView;

import java.util.List;

/**
 * Holds no state besides the callback, so one instance can serve several requests in a row;
 * results arrive asynchronously through the JsonCallback handlers, not as return values.
 */
class UserCenterOperate {

    /**
     * The single sink for all UI effects (loading, messages, reload prompts, empty views); it is
     * set once in the constructor and never replaced.
     */
    private UserCenterCallBack userCenterCallBack;

    UserCenterOperate(UserCenterCallBack userCenterCallBack) {
        this.userCenterCallBack = userCenterCallBack;
    }

    /**
     * These navigation methods add no logic of their own and only pass the request on to the
     * callback.
     */
    void closeDialog() {
        userCenterCallBack.closeDialog();
    }

    void startupdateAccount() {
        userCenterCallBack.startupdateAccount();
    }

    void startbindUserPhone() {
        userCenterCallBack.startbindUserPhone();
    }

    void startbindNewPhone() {
        userCenterCallBack.startbindNewPhone();
    }

    void startlogout() {
        userCenterCallBack.startlogout();
    }

    void changeUser() {
        userCenterCallBack.changeUser();
    }

    void startModifPwd() {
        userCenterCallBack.startModifPwd();
    }

    void startRealName() {
        userCenterCallBack.startRealName();
    }

    /**
     * Checks the phone before the account, so if both are empty only the phone prompt is shown.
     * The account is checked but not sent; only the phone goes to sendSms.
     */
    void updateAccountsendSmsCodeRequest(String account, String phone, final GetYzmButtonView getYzmButtonView) {
        if (TextUtils.isEmpty(phone)) {
            userCenterCallBack.updateAccountsendSmsFail("请输入手机号");
            // Each early exit stops the countdown, so the code button is reset on every failure
            // path.
            if (getYzmButtonView != null) {
                getYzmButtonView.stopCountDown();
            }
            return;
        }
        if (TextUtils.isEmpty(account)) {
            userCenterCallBack.updateAccountsendSmsFail("请输入您的账号");
            if (getYzmButtonView != null) {
                getYzmButtonView.stopCountDown();
            }
            return;
        }
        // Only onFinish is overridden for the loading state here, so this request calls endLoad
        // without a matching startLoad from this class.
        HttpManager.sendSms(phone, new JsonCallback<SimpleResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
                userCenterCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                SimpleResponse simpleResponse = response.body();
                //启动倒计时
                if (getYzmButtonView != null) {
                    // The countdown starts only after the server accepts the request, so a failed
                    // send never starts it.
                    getYzmButtonView.startCountdown();
                }
                userCenterCallBack.updateAccountsendSmsSuccess(simpleResponse.message);
            }

            @Override
            public void onError(String msg, int code) {
                if (getYzmButtonView != null) {
                    getYzmButtonView.stopCountDown();
                }
                userCenterCallBack.updateAccountsendSmsFail(msg);
            }
        });
    }

    /**
     * Checks run in order: account, new password, repeat, then equality. For example, "abc" and
     * "abd" pass the empty checks but fail with the mismatch message. vcode is not checked locally
     * and is sent as given.
     */
    void updateAccoutRequest(final String account, final String newPwd, String renewPwd, String vcode) {
        if (TextUtils.isEmpty(account)) {
            userCenterCallBack.updateAccoutRequestFail("请输入新账号");
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            userCenterCallBack.updateAccoutRequestFail("请输入新密码");
            return;
        }

        if (TextUtils.isEmpty(renewPwd)) {
            userCenterCallBack.updateAccoutRequestFail("请再次输入新密码");
            return;
        }

        if (!newPwd.equals(renewPwd)) {
            userCenterCallBack.updateAccoutRequestFail("两次输入的密码不相同");
            return;
        }
        // Token, app id and current phone come from UserUtils, not from the caller. The literal 1
        // is passed through to userUpdateInfo as is.
        HttpManager.userUpdateInfo(UserUtils.getUserToken(), UserUtils.getappid(),
                UserUtils.getUserPhone(), account, newPwd, 1, vcode, new JsonCallback<SimpleResponse>(SimpleResponse.class) {

                    @Override
                    public void onStart(Request<SimpleResponse, ? extends Request> request) {
                        super.onStart(request);
                        userCenterCallBack.startLoad();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        userCenterCallBack.endLoad();
                    }

                    @Override
                    public void onSuccess(Response<SimpleResponse> response) {
                        SimpleResponse stat = response.body();
                        userCenterCallBack.updateAccoutRequestSuccess(stat.message);
                        // Only after success are the new account and password saved locally, then
                        // saveYk is called with "1". A failed request leaves the stored
                        // credentials unchanged.
                        UserUtils.saveUserPwd(account, newPwd);
                        UserUtils.saveYk("1");
                    }

                    @Override
                    public void onError(String msg, int code) {
                        userCenterCallBack.updateAccoutRequestFail(msg);
                    }
                });
    }

    /**
     * No separate empty check is needed for the repeat field: with newpwd "a1" and renewpwd "",
     * the equals test fails and the mismatch message is shown.
     */
    void modifPwdRequest(String oldpwd, final String newpwd, String renewpwd) {
        if (TextUtils.isEmpty(oldpwd)) {
            userCenterCallBack.modifPwdRequestFail("请输入旧密码");
            return;
        }

        if (TextUtils.isEmpty(newpwd)) {
            userCenterCallBack.modifPwdRequestFail("请输入新密码");
            return;
        }

        if (!renewpwd.equals(newpwd)) {
            userCenterCallBack.modifPwdRequestFail("两次输入的新密码不一致");
            return;
        }

        HttpManager.modifyPwd(oldpwd, newpwd, renewpwd, new JsonCallback<SimpleResponse>(SimpleResponse.class) {

            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                userCenterCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                SimpleResponse stat = response.body();
                userCenterCallBack.modifPwdRequestSuccess(stat.message);
                // Only the password is replaced locally; the stored account stays as it was,
                // unlike updateAccoutRequest, which saves both.
                UserUtils.savePwd(newpwd);
            }

            @Override
            public void onError(String msg, int code) {
                userCenterCallBack.modifPwdRequestFail(msg);
            }
        });
    }

    //绑定手机发送验证码请求
    void bindPhoneGetSmsRequest(String phone, final GetYzmButtonView getYzmButtonView) {
        // Same countdown handling as the other SMS methods, but results go to the bindPhoneGetSms
        // callbacks.
        if (TextUtils.isEmpty(phone)) {
            userCenterCallBack.bindPhoneGetSmsFail("请输入手机号");
            if (getYzmButtonView != null) {
                getYzmButtonView.stopCountDown();
            }
            return;
        }

        HttpManager.userBindPhoneSms(phone, new JsonCallback<SimpleResponse>(SimpleResponse.class) {

            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                userCenterCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                SimpleResponse simpleResponse = response.body();
                if (getYzmButtonView != null) {
                    getYzmButtonView.startCountdown();
                }
                userCenterCallBack.bindPhoneGetSmsSuccess(simpleResponse.message);
            }

            @Override
            public void onError(String msg, int code) {
                if (getYzmButtonView != null) {
                    getYzmButtonView.stopCountDown();
                }
                userCenterCallBack.bindPhoneGetSmsFail(msg);
            }
        });
    }

    //绑定手机请求
    void bindPhoneRequest(final String phone, String smscodestr,final BindPhoneSuccessCallback bindPhoneSuccessCallback) {
        // The SMS code is not checked locally; an empty code goes to the server, which decides.
        if (TextUtils.isEmpty(phone)) {
            userCenterCallBack.bindPhoneRequestFail("请输入手机号");
            return;
        }

        HttpManager.userBindPhone(phone, smscodestr, new JsonCallback<SimpleResponse>(SimpleResponse.class) {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                userCenterCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                SimpleResponse simpleResponse = response.body();
                // A response that reaches onSuccess counts as a bind only when its body code is 0.
                // Any other code is shown with the server's message, and nothing is stored
                // locally.
                if (simpleResponse.code == 0) {
                    // The phone is stored before the callbacks run, so code inside
                    // bindPhoneRequestSuccess or bindPhoneSuccess already sees the new number in
                    // UserUtils.
                    UserUtils.bindUserPhone(phone);
                    userCenterCallBack.bindPhoneRequestSuccess(simpleResponse.message);
                    if (bindPhoneSuccessCallback != null) {
                        bindPhoneSuccessCallback.bindPhoneSuccess();
                    }
                } else {
                    userCenterCallBack.bindPhoneRequestFail(simpleResponse.message);
                }
            }

            @Override
            public void onError(String msg, int code) {
                userCenterCallBack.bindPhoneRequestFail(msg);
            }
        });
    }

    /**
     * Lets the caller run a follow-up step after a successful bind; the caller may pass null to
     * skip it.
     */
    interface BindPhoneSuccessCallback {
        void bindPhoneSuccess();
    }

    //绑定手机礼包码获取
    void bindPhoneObtainGiftPackageRequest(final TextView tvGiftPackageCode, final Button btnCopy) {
        // Takes no input and writes the result straight into the given views rather than going
        // through the callback. Each success installs a new click listener on btnCopy, replacing
        // the earlier one, so the button always copies the newest code.
        HttpManager.obtainBindPhoneGiftPackage(new JsonCallback<LzyResponse<GiftPackageCode>>() {
            @Override
            public void onStart(Request<LzyResponse<GiftPackageCode>, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onSuccess(Response<LzyResponse<GiftPackageCode>> response) {
                GiftPackageCode giftPackageCode = response.body().data;
                // Declared final so the click listener can capture it; the copy uses this value
                // even if the TextView is changed later.
                final String code = giftPackageCode.getCode();
                tvGiftPackageCode.setText(code);

                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clipboard service comes from the clicked view's context, so no
                        // stored Context is needed.
                        ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData clipData = ClipData.newPlainText("Label", code);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(clipData);
                        CommonUtils.showToast(btnCopy.getContext(), "礼包码复制成功，请尽快去兑换");
                    }
                });
            }

            @Override
            public void onError(String msg, int code) {
                // On error no message is shown here. The callback gets a ReloadCallback that, when
                // run, calls this method again with the same TextView and Button, and each retry
                // repeats the full request.
                userCenterCallBack.reload(new ReloadCallback() {
                    @Override
                    public void reload() {
                        bindPhoneObtainGiftPackageRequest(tvGiftPackageCode, btnCopy);
                    }
                });
            }

            @Override
            public void onFinish() {
                // endLoad runs after either outcome, so the loading state set in onStart is
                // cleared whether the request succeeded or failed.
                userCenterCallBack.endLoad();
            }
        });
    }

    //更换绑定手机时，获取老手机验证码请求
    void oldPhoneGetSmsCodeRequest(String phone, final GetYzmButtonView getYzmButtonView) {
        // An empty old phone only stops the countdown and returns; no failure message is sent to
        // the callback on this path.
        if (TextUtils.isEmpty(phone)) {
            if (getYzmButtonView != null) {
                getYzmButtonView.stopCountDown();
            }
            return;
        }

        HttpManager.oldPhoneSmsCode(phone, new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                userCenterCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                SimpleResponse simpleResponse = response.body();
                //启动倒计时
                if (getYzmButtonView != null) {
                    getYzmButtonView.startCountdown();
                }
                userCenterCallBack.modifyPhoneGetOldPhoneSmsSuccess(simpleResponse.message);
            }

            @Override
            public void onError(String msg, int code) {
                if (getYzmButtonView != null) {
                    getYzmButtonView.stopCountDown();
                }
                userCenterCallBack.modifyPhoneGetOldPhoneSmsFail(msg);
            }
        });
    }

    //更换绑定手机时，获取新手机验证码请求
    void newPhoneGetSmsCodeRequest(String newPhone, final GetYzmButtonView getYzmButtonView) {
        if (TextUtils.isEmpty(newPhone)) {
            // A local empty-number failure is reported through bindPhoneGetSmsFail, while server
            // errors use modifyPhoneGetNewPhoneSmsFail, so a callback that handles only one of
            // them will miss the other case.
            userCenterCallBack.bindPhoneGetSmsFail("请输入新手机号");
            if (getYzmButtonView != null) {
                getYzmButtonView.stopCountDown();
            }
            return;
        }

        HttpManager.newPhoneSmsCode(newPhone, new JsonCallback<SimpleResponse>(SimpleResponse.class) {

            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                userCenterCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                SimpleResponse simpleResponse = response.body();
                if (getYzmButtonView != null) {
                    getYzmButtonView.startCountdown();
                }
                userCenterCallBack.modifyPhoneGetNewPhoneSmsSuccess(simpleResponse.message);
            }

            @Override
            public void onError(String msg, int code) {
                if (getYzmButtonView != null) {
                    getYzmButtonView.stopCountDown();
                }
                userCenterCallBack.modifyPhoneGetNewPhoneSmsFail(msg);
            }
        });
    }

    //更换绑定手机
    void bindNewPhoneRequest(String oldPhone, String oldPhoneSmsCode, final String newPhone, String newPhoneSmsCode) {
        // Checks run in order: old code, new phone, new code. oldPhone itself is not checked and
        // goes to modifyPhone as given.
        if (TextUtils.isEmpty(oldPhoneSmsCode)) {
            userCenterCallBack.bindPhoneRequestFail("请输入原手机验证码");
            return;
        }

        if (TextUtils.isEmpty(newPhone)) {
            userCenterCallBack.bindPhoneRequestFail("请输入新手机号");
            return;
        }

        if (TextUtils.isEmpty(newPhoneSmsCode)) {
            userCenterCallBack.bindPhoneRequestFail("请输入新手机验证码");
            return;
        }

        HttpManager.modifyPhone(oldPhone, oldPhoneSmsCode, newPhone, newPhoneSmsCode, new JsonCallback<SimpleResponse>(SimpleResponse.class) {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                userCenterCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                SimpleResponse simpleResponse = response.body();
                // The success callback runs before the stored phone is updated, so code inside
                // bindPhoneRequestSuccess that reads UserUtils still sees the old number at that
                // moment.
                userCenterCallBack.bindPhoneRequestSuccess(simpleResponse.message);
                UserUtils.bindUserPhone(newPhone);
            }

            @Override
            public void onError(String msg, int code) {
                userCenterCallBack.bindPhoneRequestFail(msg);
            }
        });
    }

    //注销
    void lougoutRequest() {
        // No input and no local checks; the request depends only on the state HttpManager sends.
        HttpManager.logout(new JsonCallback<SimpleResponse>(SimpleResponse.class) {

            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                userCenterCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                // The success text is a fixed local string; the response body is not read.
                userCenterCallBack.logOutRequestSuccess("账号注销成功");
            }

            @Override
            public void onError(String msg, int code) {
                userCenterCallBack.logOutRequestFail(msg);
            }
        });
    }

    /**
     * The list view is both the target and the source of the adapter's Context.
     */
    void giftPackageRequest(final ListView listView) {
        HttpManager.getGiftPackageList(new JsonCallback<LzyResponse<List<GiftPackageBean>>>() {

            @Override
            public void onStart(Request<LzyResponse<List<GiftPackageBean>>, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onSuccess(Response<LzyResponse<List<GiftPackageBean>>> response) {
                List<GiftPackageBean> giftPackageBeans = response.body().data;

                // An empty list shows the empty view with its message and leaves the list's
                // current adapter in place; a non-empty list gets a new adapter each time.
                if (giftPackageBeans.isEmpty()) {
                    userCenterCallBack.showEmptyView("暂无礼包");
                } else {
                    GiftListAdapter giftListAdapter = new GiftListAdapter(listView.getContext(), giftPackageBeans);
                    listView.setAdapter(giftListAdapter);
                }
            }

            @Override
            public void onError(String msg, int code) {
                // As with the gift code, an error only offers a retry; running the ReloadCallback
                // sends the whole list request again for the same ListView.
                userCenterCallBack.reload(new ReloadCallback() {
                    @Override
                    public void reload() {
                        giftPackageRequest(listView);
                    }
                });
            }

            @Override
            public void onFinish() {
                userCenterCallBack.endLoad();
            }
        });
    }

    /**
     * name and idCard go to the server unchecked. On success only the optional callback runs, and
     * no message goes to userCenterCallBack.
     */
    void realNameCertifyRequest(String name, String idCard, final RealNameCertifySuccessCallback callback) {
        HttpManager.realNameCertify(name, idCard, new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                userCenterCallBack.startLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void onError(String msg, int code) {
                // Errors are shown as a toast on the engine's application context instead of
                // through the callback, so this shows even without a screen context.
                CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(), msg);
            }

            @Override
            public void onFinish() {
                // endLoad runs after either outcome, balancing the startLoad in onStart.
                userCenterCallBack.endLoad();
            }
        });
    }

    /**
     * Invoked only on a successful response; pass null when no follow-up is needed.
     */
    interface RealNameCertifySuccessCallback {
        void success();
    }
}
