/*
 * Sets the contract between the account dialog and its request logic: AccountObtainDialog
 * implements it and passes itself to AccountObtainOperate. The methods cover page navigation, the
 * loading overlay, a success and failure result per request (the dialog shows the String as a
 * toast) and accessors for the host dialog and activity.
 */
package com.dordadex.ui.accountobtain;

import android.app.Activity;
import android.app.Dialog;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.dordadex.http.update.bean.YKRegiestResult;

/**
 * 获取用户与navagation交互的接口 ，该类包含了页面公共的获得用户的交互实现
 */
interface AccountObtainCallBack {
    //关闭该dialog
    void closeDialog();

    //返回
    void backpressDialog();

    //开启加载
    void startLoad();

    //隐藏加载
    void endLoad();


    //跳到修改密码页面
    void forgetPwdClicBack();

    void phoneLoginClickBack();

    void userRegiestClickBack();


    //游客操作
    void ykRegiestClickBack();

    void loginSuccess(String success);

    void loginFail(String fail);


    void sendSmsSuccess(String success);

    void sendSmsFail(String fail);


    void resetPwdFail(String fail);

    void resetPwdSuccess(String success);


    //手机登陆获取验证码后
    void phoneloginsendSmsFail(String fail);

    void phoneloginsendSmsSuccess(String success);

    //手机登陆后
    void phoneLoginRequestFail(String fail);

    void phoneLoginRequestSuccess(String success);


    //请求注册后
    void phoneRegiestRequestFail(String fail);

    void phoneRegiestRequestSuccess(String success, LoginResultBean loginResultBean);

    void userRegiestRequestFail(String fail);

    /**
     * The password is paired with the bean's account for the tip page shown after registration.
     */
    void userRegiestRequestSuccess(String success, LoginResultBean bean, String password);


    //游客登录后的回调

    void YkRegiestRequestSuccess(YKRegiestResult result);

    void YkRegiestRequestFail(String fail);

    Dialog dialog();

    Activity activity();

    void gotoRestPwd(String phone,String mobile);
}
