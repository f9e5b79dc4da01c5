/*
 * Turns the account dialog's actions into HttpManager requests: password login, SMS login, phone
 * and username registration, password reset, guest registration and phone binding. Required text
 * is checked first, and outcomes go to the one AccountObtainCallBack passed to the constructor.
 * Each JsonCallback built here calls startLoad in onStart and endLoad in onFinish around the
 * request. An input check that fails returns before any request, so no load calls happen then.
 * Successful login and registration write login info, verify state and the password through
 * UserUtils. SMS sends start an optional GetYzmButtonView countdown only once the server accepts,
 * and stop it on empty input or error.
 */
package com.dordadex.ui.accountobtain;

import android.text.TextUtils;

import com.cybefen.channel.utils.ChannelHelper;
import com.cybefen.clustersdk.bean.LoginResultBean;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.YKRegiestResult;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.GetYzmButtonView;

/**
 * Package-private helper with no state of its own beyond the callback field, so one instance can
 * serve several dialog pages that share a callback.
 */
class AccountObtainOperate {

    /**
     * Receives every result from this class. It is dereferenced without a null check in all
     * methods but randomlyGenerateAccount, so the constructor argument must not be null.
     */
    AccountObtainCallBack accountObtainCallBack;

    AccountObtainOperate(AccountObtainCallBack accountObtainCallBack){
        this.accountObtainCallBack = accountObtainCallBack;
    }

    /**
     * closeDialog, backpressDialog and forgetPwdClick, like phoneLoginClick, userRegiestClick and
     * ykRegiestClick below, only forward to the matching callback method and make no request.
     */
    void closeDialog(){
        accountObtainCallBack.closeDialog();
    }

    void backpressDialog(){
        accountObtainCallBack.backpressDialog();
    }

    void forgetPwdClick(){
        accountObtainCallBack.forgetPwdClicBack();
    }

    void loginClick(final String userName, final String userPwd){
        // TextUtils.isEmpty treats null and "" alike, so either missing field reports loginFail
        // and returns before the request, without startLoad or endLoad.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd)) {
            accountObtainCallBack.loginFail("账号密码不能为空");
            return;
        }
        // The anonymous callbacks call super in onStart and onFinish before their own work, so
        // JsonCallback's base handling still runs around the load notifications.
        HttpManager.userLogin(userName, userPwd, new JsonCallback<LzyResponse<LoginResultBean>>() {
            @Override
            public void onStart(Request<LzyResponse<LoginResultBean>, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                LzyResponse<LoginResultBean> lzyResponse = response.body();
                LoginResultBean data = lzyResponse.data;
                // The stored password is the one the user typed, captured through the final
                // parameters, not a value from the response.
                UserUtils.saveUserPwd(userName, userPwd);
                // The token argument is read back from UserUtils.getUserToken rather than the
                // response. A null tel becomes "" here, while the phone and registration paths
                // pass getTel as it is.
                UserUtils.saveUserLoginInfo(data.getSlug(), UserUtils.getUserToken(), data.getTel() == null ? "" : data.getTel(), data.getNick_name());
                UserUtils.setVerifyState(data.isIs_authenticated());
                // The callback is notified only after the UserUtils writes, so a listener that
                // reads saved user data at this point sees the new login.
                accountObtainCallBack.loginSuccess(lzyResponse.message);
            }

            @Override
            public void onError(String message, int code) {
                accountObtainCallBack.loginFail(message);
            }
        });
    }

    void phoneLoginClick(){
        accountObtainCallBack.phoneLoginClickBack();
    }

    void userRegiestClick(){
        accountObtainCallBack.userRegiestClickBack();
    }

    void ykRegiestClick(){
        accountObtainCallBack.ykRegiestClickBack();
    }


    /**************************************忘记密码模块*********************************************/
    void forgetPwdSendSmsCodeRequest(final String phone,final GetYzmButtonView getYzmButtonView){
        // Empty phone stops the countdown as well as reporting, so the button is reset even though
        // no request goes out.
        if (TextUtils.isEmpty(phone)) {
            accountObtainCallBack.sendSmsFail("请输入手机号");
            if (getYzmButtonView != null){
                getYzmButtonView.stopCountDown();
            }
            return;
        }
        HttpManager.forgetPwdSendSmsCode(phone, new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                // The countdown starts only on a successful send. A rejected or failed send never
                // leaves the button counting down.
                if (getYzmButtonView != null){
                    getYzmButtonView.startCountdown();
                }
                accountObtainCallBack.sendSmsSuccess(response.body().message);
            }

            @Override
            public void onError(String message, int code) {
                // On error the countdown is stopped before the failure is reported, mirroring the
                // empty-phone branch.
                if (getYzmButtonView != null){
                    getYzmButtonView.stopCountDown();
                }
                accountObtainCallBack.sendSmsFail(message);
            }
        });
    }

    /**
     * Empty phone or code is reported through sendSmsFail rather than resetPwdFail. newPwd is
     * not checked and is sent as given.
     */
    void resetPwdRequest(String phone, String smsCode, final String newPwd){
        if (TextUtils.isEmpty(phone)) {
            accountObtainCallBack.sendSmsFail("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            accountObtainCallBack.sendSmsFail("请输入验证码");
            return;
        }
        // HttpManager.userForgetPwd takes the new password before the code, which is not this
        // method's parameter order.
        HttpManager.userForgetPwd(phone, newPwd, smsCode, new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                // Success and failure of the reset itself go to resetPwdSuccess and resetPwdFail,
                // unlike the input checks above, which use sendSmsFail.
                accountObtainCallBack.resetPwdSuccess(response.body().message);
            }

            @Override
            public void onError(String message, int code) {
                accountObtainCallBack.resetPwdFail(message);
            }
        });
    }

    /**
     * Only the two password fields are checked here. The phone and the code go to the server as
     * given.
     */
    void resetPwdRequest(String phone, String smsCode, String newPwd, String newPwdConfirm){
        // Checks run in order: new password, confirmation, then equality. Only the first problem
        // is reported, e.g. both empty gives the first message.
        if (TextUtils.isEmpty(newPwd)) {
            accountObtainCallBack.resetPwdFail("请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(newPwdConfirm)) {
            accountObtainCallBack.resetPwdFail("请再次输入新密码");
            return;
        }
        // String.equals is exact and case-sensitive, so "abc" and "abc " count as different and no
        // request is sent.
        if (!newPwd.equals(newPwdConfirm)) {
            accountObtainCallBack.resetPwdFail("两次输入的密码不同");
            return;
        }
        // Same request and result routing as the three-argument overload. Only the local checks
        // differ.
        HttpManager.userForgetPwd(phone, newPwd, smsCode, new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                accountObtainCallBack.resetPwdSuccess(response.body().message);
            }

            @Override
            public void onError(String message, int code) {
                accountObtainCallBack.resetPwdFail(message);
            }
        });
    }





    /**************************************手机登录模块请求*********************************************/
    void phoneLoginSendSmsCodeRequest(final String phoneNumber, final GetYzmButtonView getYzmButtonView){
        // SMS for phone login reports through the phonelogin send callbacks. The countdown
        // handling matches the forgot-password send.
        if (TextUtils.isEmpty(phoneNumber)) {
            accountObtainCallBack.phoneloginsendSmsFail("请输入手机号");
            if (getYzmButtonView != null){
                getYzmButtonView.stopCountDown();
            }
            return;
        }
        HttpManager.phoneLoginSendSms(phoneNumber, new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                if (getYzmButtonView != null){
                    getYzmButtonView.startCountdown();
                }
                accountObtainCallBack.phoneloginsendSmsSuccess(response.body().message);
            }

            @Override
            public void onError(String message, int code) {
                if (getYzmButtonView != null){
                    getYzmButtonView.stopCountDown();
                }
                accountObtainCallBack.phoneloginsendSmsFail(message);
            }
        });
    }

    void phoneLoginRequest(String phoneNumber, String smsCode){
        // Phone is checked before code, so with both empty only the phone message is reported
        // through phoneLoginRequestFail.
        if (TextUtils.isEmpty(phoneNumber)) {
            accountObtainCallBack.phoneLoginRequestFail("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            accountObtainCallBack.phoneLoginRequestFail("请输入验证码");
            return;
        }
        HttpManager.phoneSmsLogin(phoneNumber, smsCode, new JsonCallback<LzyResponse<LoginResultBean>>() {
            @Override
            public void onStart(Request<LzyResponse<LoginResultBean>, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                LzyResponse<LoginResultBean> lzyResponse = response.body();
                LoginResultBean data = lzyResponse.data;
                // The last argument here is data.getAccount(), while password login passes
                // getNick_name(). tel is passed without the null-to-"" step used in loginClick.
                UserUtils.saveUserLoginInfo(data.getSlug(), UserUtils.getUserToken(), data.getTel(), data.getAccount());
                UserUtils.setVerifyState(data.isIs_authenticated());
                // phoneLoginRequestSuccess runs before saveUserPwd and the userInfo request, so a
                // listener reading the saved password at this moment still sees the earlier value.
                accountObtainCallBack.phoneLoginRequestSuccess(lzyResponse.message);
                // SMS login has no password, so the account from the response is saved with an
                // empty password.
                UserUtils.saveUserPwd(data.getAccount(), "");
                // This follow-up request overrides only onSuccess, with an empty body, so it
                // triggers no startLoad or endLoad and nothing here reads its response.
                HttpManager.userInfo(new JsonCallback<LzyResponse<LoginResultBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                    }
                });
            }

            @Override
            public void onError(String message, int code) {
                accountObtainCallBack.phoneLoginRequestFail(message);
            }
        });
    }


    /**************************************手机注册模块请求********************************************/

    void phoneRegiestSendSmsCodeRequest(final String phoneNumber, final GetYzmButtonView getYzmButtonView){
        // Registration SMS uses a different endpoint, sendSms, but reports through the same
        // phonelogin send callbacks as phone-login SMS. Listeners cannot tell the two apart by
        // callback.
        if (TextUtils.isEmpty(phoneNumber)) {
            accountObtainCallBack.phoneloginsendSmsFail("请输入手机号");
            if (getYzmButtonView != null){
                getYzmButtonView.stopCountDown();
            }
            return;
        }
        HttpManager.sendSms(phoneNumber,new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                if (getYzmButtonView != null){
                    getYzmButtonView.startCountdown();
                }
                accountObtainCallBack.phoneloginsendSmsSuccess(response.body().message);
            }

            @Override
            public void onError(String message, int code) {
                if (getYzmButtonView != null){
                    getYzmButtonView.stopCountDown();
                }
                accountObtainCallBack.phoneloginsendSmsFail(message);
            }
        });
    }

    void phoneRegiestRequest(final String phoneNumber, final String pwd, String smsCode){
        // Checks run phone, password, code. The first empty one is reported through
        // phoneRegiestRequestFail and stops the method.
        if (TextUtils.isEmpty(phoneNumber)) {
            accountObtainCallBack.phoneRegiestRequestFail("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            accountObtainCallBack.phoneRegiestRequestFail("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            accountObtainCallBack.phoneRegiestRequestFail("请输入验证码");
            return;
        }
        // userPhoneRegiest takes the code before the password, unlike this method's parameters.
        HttpManager.userPhoneRegiest(phoneNumber, smsCode, pwd, new JsonCallback<LzyResponse<LoginResultBean>>() {
            @Override
            public void onStart(Request<LzyResponse<LoginResultBean>, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                LzyResponse<LoginResultBean> lzyResponse = response.body();
                LoginResultBean data = lzyResponse.data;
                UserUtils.saveUserLoginInfo(data.getSlug(), UserUtils.getUserToken(), data.getTel(), data.getNick_name());
                UserUtils.setVerifyState(data.isIs_authenticated());
                // The full LoginResultBean is handed to the listener along with the message,
                // unlike the login paths, which pass only the message.
                accountObtainCallBack.phoneRegiestRequestSuccess(lzyResponse.message,data);
                // The password saved is the one typed for registration, stored after the listener
                // has been notified.
                UserUtils.saveUserPwd(phoneNumber, pwd);
                // onRegisterEvent fires only on a successful registration, after local state is
                // saved. Failures and input errors never reach it.
                ChannelHelper.getInstance().onRegisterEvent();
            }

            @Override
            public void onError(String message, int code) {
                accountObtainCallBack.phoneRegiestRequestFail(message);
            }
        });
    }


    /**************************************用户名注册模块请求********************************************/
    void userRegiestRequest(final String account, final String pwd){
        // Account is checked before password. Either empty reports through userRegiestRequestFail
        // and returns without a request.
        if (TextUtils.isEmpty(account)) {
            accountObtainCallBack.userRegiestRequestFail("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            accountObtainCallBack.userRegiestRequestFail("请输入密码");
            return;
        }
        HttpManager.userRegiest(account, pwd, new JsonCallback<LzyResponse<LoginResultBean>>() {
            @Override
            public void onStart(Request<LzyResponse<LoginResultBean>, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<LzyResponse<LoginResultBean>> response) {
                LzyResponse<LoginResultBean> lzyResponse = response.body();
                LoginResultBean data = lzyResponse.data;
                // The typed account, not a server field, is stored as the last login-info
                // argument.
                UserUtils.saveUserLoginInfo(data.getSlug(), UserUtils.getUserToken(), data.getTel(),account);
                UserUtils.setVerifyState(data.isIs_authenticated());
                // The plain password is handed back to the listener along with the message and
                // data.
                accountObtainCallBack.userRegiestRequestSuccess(lzyResponse.message,data,pwd);
                UserUtils.saveUserPwd(account, pwd);
                ChannelHelper.getInstance().onRegisterEvent();
            }

            @Override
            public void onError(String message, int code) {
                accountObtainCallBack.userRegiestRequestFail(message);
            }
        });
    }

    /**
     * Guest registration takes no input, so there is no local check. Every call sends a request.
     */
    void ykRegiest(){
        HttpManager.ykRegister(new JsonCallback<LzyResponse<YKRegiestResult>>() {
            @Override
            public void onStart(Request<LzyResponse<YKRegiestResult>, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<LzyResponse<YKRegiestResult>> response) {
                LzyResponse<YKRegiestResult> lzyResponse = response.body();
                YKRegiestResult data = lzyResponse.data;
                // Nothing is written through UserUtils on this path. The result data goes to
                // YkRegiestRequestSuccess as it is.
                accountObtainCallBack.YkRegiestRequestSuccess(data);
            }

            @Override
            public void onError(String message, int code) {
                accountObtainCallBack.YkRegiestRequestFail(message);
            }
        });
    }

    /**************************************游客注册模块请求********************************************/
    void randomlyGenerateAccount(JsonCallback<LzyResponse<YKRegiestResult>> lzyResponseJsonCallback){
        // Sends the same guest registration as ykRegiest but routes everything to the caller's
        // callback. The dialog callback gets no load or result calls unless the caller makes them.
        HttpManager.ykRegister(lzyResponseJsonCallback);
    }


    /**************************************已登录用户绑定手机********************************************/
    void bindPhoneGetSmsRequest(final String phoneNumber, final GetYzmButtonView getYzmButtonView){
        // Phone binding shows toasts on the application context instead of using
        // accountObtainCallBack for results, which is used here only for load state.
        if (TextUtils.isEmpty(phoneNumber)) {
            CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(),"请输入手机号");
            if (getYzmButtonView != null){
                getYzmButtonView.stopCountDown();
            }
            return;
        }
        HttpManager.userBindPhoneSms(phoneNumber,new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                // As with the other SMS sends, the countdown starts only after the server accepts,
                // and the server's message is toasted.
                if (getYzmButtonView != null){
                    getYzmButtonView.startCountdown();
                }
                CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(),response.body().message);
            }

            @Override
            public void onError(String message, int code) {
                if (getYzmButtonView != null){
                    getYzmButtonView.stopCountDown();
                }
                CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(),message);
            }
        });
    }

    void bindPhoneRequest(final String phoneNumber, String smsCode){
        // Only the phone is checked locally. smsCode is sent to the server as given.
        if (TextUtils.isEmpty(phoneNumber)) {
            CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(),"请输入手机号");
            return;
        }
        HttpManager.userBindPhone(phoneNumber, smsCode, new JsonCallback<SimpleResponse>() {
            @Override
            public void onStart(Request<SimpleResponse, ? extends Request> request) {
                super.onStart(request);
                accountObtainCallBack.startLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                accountObtainCallBack.endLoad();
            }

            @Override
            public void onSuccess(Response<SimpleResponse> response) {
                CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(),response.body().message);
                // The local bound phone is updated only after the server confirms, and after the
                // toast is shown.
                UserUtils.bindUserPhone(phoneNumber);
            }

            @Override
            public void onError(String message, int code) {
                // On failure only a toast is shown. No local user data is changed.
                CommonUtils.showToast(DordaDexEngine.getEngineInstance().getMyapplication(),message);
            }
        });
    }


}
