/*
 * Wraps each backend call in a static method that builds an OkGo request to one HttpConstants URL.
 * It attaches form or query parameters and hands the asynchronous result to the caller's
 * JsonCallback, typed as LzyResponse<T> or SimpleResponse. Several flows span two calls: a method
 * that sends an SMS must run before the method that submits the code. No state is kept here; only
 * logout also touches stored auth through UserUtils.
 */
package com.dordadex.http.engine;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.lzy.okgo.OkGo;
import com.dordadex.http.constant.HttpConstants;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.SimpleResponse;
import com.dordadex.http.update.bean.GiftPackageBean;
import com.dordadex.http.update.bean.GiftPackageCode;
import com.dordadex.http.update.bean.WxPayOrderBean;
import com.dordadex.http.update.bean.YKRegiestResult;
import com.dordadex.user.UserUtils;

import java.util.List;

public class HttpManager {

    /** 账号密码登录 */
    public static void userLogin(String account, String password, JsonCallback<LzyResponse<LoginResultBean>> callback){
        // The request is tagged with its own URL, so OkGo can cancel a pending login by that tag;
        // no other request here is tagged.
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.USER_LOGIN)
                .tag(HttpConstants.USER_LOGIN)
                .params("username", account)
                .params("password", password)
                .execute(callback);
    }

    /** 获取用户信息 */
    public static void userInfo( JsonCallback<LzyResponse<LoginResultBean>> callback){
        // Sends no parameters of its own; only what OkGo adds to every request goes with it.
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.USER_INFO)
                .execute(callback);
    }


    /** 手机号验证码登录 */
    public static void phoneSmsLogin(String phone, String smsCode, JsonCallback<LzyResponse<LoginResultBean>> callback){
        // Second step of SMS login: smsCode is the code that phoneLoginSendSms sent to the same
        // phone.
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.PHONE_LOGIN)
                .params("tel", phone)
                .params("code", smsCode)
                .execute(callback);
    }

    /** 账号注册 */
    public static void userRegiest(String account, String password,JsonCallback<LzyResponse<LoginResultBean>> callback){
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.USER_REGIEST)
                .params("account", account)
                .params("password", password)
                .execute(callback);
    }

    /** 手机号注册 */
    public static void userPhoneRegiest(String phone, String smsCode, String password, JsonCallback<LzyResponse<LoginResultBean>> callback){
        // smsCode comes from sendSms, which must be called first for this phone.
        OkGo.<LzyResponse<LoginResultBean>>post(HttpConstants.USER_REGISTER_PHONE)
                .params("tel", phone)
                .params("code", smsCode)
                .params("password", password)
                .execute(callback);
    }

    /** 手机号 修改密码 */
    public static void userForgetPwd(String phone, String password, String code, JsonCallback<SimpleResponse> callback){
        // Resets the password while logged out, using the code from forgetPwdSendSmsCode; the
        // arguments come in as phone, password, code, but the form sends tel, code, password.
        OkGo.<SimpleResponse>post(HttpConstants.USER_MODIFY_PASSWORD_LOGOUT)
                .params("tel", phone)
                .params("code", code)
                .params("password", password)
                .execute(callback);
    }

    /** 游客账号升级：新账号、新密码和验证码作为请求参数发送 */
    public static void userUpdateInfo(String token, String appId, String phone, String account, String password, int type, String code, JsonCallback<SimpleResponse> callback){
        OkGo.<SimpleResponse>get(HttpConstants.USER_BIND_PHONE)
                .params("account", account)
                .params("password", password)
                .params("code", code)
                .execute(callback);
    }


    /** 绑定账号手机号  1.发送短信 */
    public static void userBindPhoneSms(String phone, JsonCallback<SimpleResponse> callback){
        // Step one of binding asks the server to send a code to phone; userBindPhone then submits
        // that code.
        OkGo.<SimpleResponse>get(HttpConstants.USER_BIND_PHONE_SMS)
                .params("tel", phone)
                .execute(callback);
    }

    /**   绑定账号手机号 2. 完成绑定 */
    public static void userBindPhone(String phone, String smsCode, JsonCallback<SimpleResponse> callback){
        // Step two; phone should be the same number that was passed to userBindPhoneSms.
        OkGo.<SimpleResponse>post(HttpConstants.USER_BIND_PHONE)
                .params("tel", phone)
                .params("code", smsCode)
                .execute(callback);
    }


    /** 修改绑定手机号发送短信给旧手机  */
    public static void oldPhoneSmsCode(String phone, JsonCallback<SimpleResponse> callback){
        // Sends a code to the currently bound number; modifyPhone needs it as oldPhoneCode.
        OkGo.<SimpleResponse>get(HttpConstants.OLD_PHONE_SMS)
                .params("tel", phone)
                .execute(callback);
    }

    /** 修改绑定手机号发送短信给新手机  */
    public static void newPhoneSmsCode(String phone, JsonCallback<SimpleResponse> callback){
        // Sends a code to the number being bound next; modifyPhone needs it as newPhoneCode.
        OkGo.<SimpleResponse>get(HttpConstants.NEW_PHONE_SMS)
                .params("tel", phone)
                .execute(callback);
    }

    /** 修改绑定手机号  */
    public static void modifyPhone(String oldPhone,String oldPhoneCode,String newPhone,String newPhoneCode, JsonCallback<SimpleResponse> callback){
        // Submits both numbers and both codes in one request, so oldPhoneSmsCode and
        // newPhoneSmsCode must both have run first.
        OkGo.<SimpleResponse>post(HttpConstants.MODIFY_PHONE)
                .params("tel_old", oldPhone)
                .params("code_old", oldPhoneCode)
                .params("tel_new", newPhone)
                .params("code_new", newPhoneCode)
                .execute(callback);
    }

    /** 手机号注册 发送短信  */
    public static void sendSms(String phone, JsonCallback<SimpleResponse> callback){
        OkGo.<SimpleResponse>get(HttpConstants.USER_REGISTER_SMS)
                .params("tel", phone)
                .execute(callback);
    }

    /** 手机登录发送短信  */
    public static void phoneLoginSendSms(String phone, JsonCallback<SimpleResponse> callback){
        OkGo.<SimpleResponse>get(HttpConstants.PHONE_LOGIN_SMS)
                .params("tel", phone)
                .execute(callback);
    }


    /** 异空间注册 或者若是已注册，返回账号密码 */
    public static void ykRegister( JsonCallback<LzyResponse<YKRegiestResult>> callback){
        OkGo.<LzyResponse<YKRegiestResult>>get(HttpConstants.USER_YK_REGIEST)
                .execute(callback);
    }


    /** 登出登录 */
    public static void logout(JsonCallback<SimpleResponse> callback){
        OkGo.<SimpleResponse>get(HttpConstants.USER_LOGOUT)
                .execute(callback);
        // execute only queues the request, so the stored auth is cleared at once, before the
        // response arrives and whether or not logout succeeds on the server.
        UserUtils.saveAuth("");
    }


    /** 忘记密码发送短信 */
    public static void forgetPwdSendSmsCode(String phone, JsonCallback<SimpleResponse> callback){
        // First step of userForgetPwd: sends the code that the method later submits.
        OkGo.<SimpleResponse>get(HttpConstants.USER_MODIFY_PASSWORD_SMS_LOGOUT)
                .params("tel", phone)
                .execute(callback);
    }

    /** 修改密码 */
    public static void modifyPwd(String oldPwd,String newPwd,String newPwdAgain, JsonCallback<SimpleResponse> callback){
        // All three passwords are sent as given; nothing here checks that newPwd equals
        // newPwdAgain.
        OkGo.<SimpleResponse>post(HttpConstants.USER_MODIFPWD)
                .params("password", oldPwd)
                .params("password_new", newPwd)
                .params("password_new_confirmation", newPwdAgain)
                .execute(callback);
    }


    /** 上传角色登录信息 */
    public static void uploadUserInfo(String serverName, String roleName, JsonCallback<SimpleResponse> callback){
        // Reports the role a player entered with; uploadUserLevelUp sends the same two fields plus
        // the level.
        OkGo.<SimpleResponse>post(HttpConstants.UPLOAD_USERINFO)
                .params("role_name", roleName)
                .params("server", serverName)
                .execute(callback);
    }

    /** 上传角色升级等级后的信息 */
    public static void uploadUserLevelUp(String serverName, String roleName,String levelName, JsonCallback<SimpleResponse> callback){
        OkGo.<SimpleResponse>post(HttpConstants.UPLOAD_USER_LEVEL_UP)
                .params("role_name", roleName)
                .params("server", serverName)
                .params("level", levelName)
                .execute(callback);
    }


    /** 校验是否激活 */
    public static void uploadInfo(JsonCallback<SimpleResponse> callback){
        // OkGo retries a failed connection up to 10 times before the callback sees the error; no
        // other call here sets retries.
        OkGo.<SimpleResponse>post(HttpConstants.SDKACTIVATION)
                .retryCount(10)
                .execute(callback);
    }


    /**
     * Posts the order id as fs_number; the reply is a list of strings rather than a typed bean.
     */
    public static void getAliPayOrder(String orderId, JsonCallback<LzyResponse<List<String>>> callback){
        OkGo.<LzyResponse<List<String>>>post(HttpConstants.ORDER_ALIPAY)
                .params("fs_number", orderId)
                .execute(callback);
    }

    /**
     * Has the same request shape as getAliPayOrder, but the reply is parsed into WxPayOrderBean.
     */
    public static void getWxPayOrder(String orderId, JsonCallback<LzyResponse<WxPayOrderBean>> callback){
        OkGo.<LzyResponse<WxPayOrderBean>>post(HttpConstants.ORDER_WXPAY)
                .params("fs_number", orderId)
                .execute(callback);
    }

    /**
     * Sends a GET with no parameters; each gift arrives as a GiftPackageBean.
     */
    public static void getGiftPackageList(JsonCallback<LzyResponse<List<GiftPackageBean>>> callback){
        OkGo.<LzyResponse<List<GiftPackageBean>>>get(HttpConstants.GIFT_PACKAGE_LIST)
                .execute(callback);
    }

    /**
     * Claims one gift by its numeric id; the code comes back as a GiftPackageCode.
     */
    public static void obtainGiftPackage(int id, JsonCallback<LzyResponse<GiftPackageCode>> callback){
        OkGo.<LzyResponse<GiftPackageCode>>post(HttpConstants.OBTAIN_GIFT_PACKAGE)
                .params("id",id)
                .execute(callback);
    }

    /**
     * Takes no id, unlike obtainGiftPackage; only the endpoint tells the two apart.
     */
    public static void obtainBindPhoneGiftPackage( JsonCallback<LzyResponse<GiftPackageCode>> callback){
        OkGo.<LzyResponse<GiftPackageCode>>post(HttpConstants.OBTAIN_BIND_PHONE_GIFT_PACKAGE)
                .execute(callback);
    }

    /**
     * Sends the name and identity number as real_name and id_code. Whether certification is
     * already finished is asked at a separate endpoint, IS_REAL_NAME_CERTIFY_FINISHED, which no
     * method here calls.
     */
    public static void realNameCertify(String name, String idCode, JsonCallback<SimpleResponse> callback){
        OkGo.<SimpleResponse>post(HttpConstants.REAL_NAME_CERTIFY)
                .params("real_name",name)
                .params("id_code",idCode)
                .execute(callback);
    }
}
