package com.dordadex.user;

import android.app.Application;
import android.text.TextUtils;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.engine.LogoutCallBack;
import com.dordadex.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

import java.util.ArrayList;

/**
 * The signed-in user, kept in SPUtils on the engine's application.
 */
public class UserUtils {
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_UID = "uid";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_VERIFY = "verify_state";
    private static final String KEY_YK = "yk";
    private static final String KEY_LOGIN_OK = "login_ok";
    private static final String KEY_AUTH = "Authorization";
    private static final String KEY_GAME_ID = "game_id";

    private static Application app() {
        return DordaDexEngine.getEngineInstance().getMyapplication();
    }

    private static String get(String key) {
        return SPUtils.getString(app(), key);
    }

    private static void put(String key, String value) {
        SPUtils.put(app(), key, value == null ? "" : value);
    }

    public static void saveUserPwd(String username, String pwd) {
        put(KEY_USERNAME, username);
        put(KEY_PASSWORD, pwd);
    }

    public static void savePwd(String pwd) {
        put(KEY_PASSWORD, pwd);
    }

    public static String getUsername() {
        return get(KEY_USERNAME);
    }

    public static String getUserPwd() {
        return get(KEY_PASSWORD);
    }

    /**
     * True when both a username and a password are saved, so an automatic login can be tried.
     */
    public static boolean haveUserInfo() {
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getUserPwd());
    }

    public static void saveUserLoginInfo(String uid, String token, String phone, String account) {
        put(KEY_UID, uid);
        saveAuth(token);
        put(KEY_PHONE, phone);
        put(KEY_ACCOUNT, account);
    }

    public static String getUserUid() {
        return get(KEY_UID);
    }

    /**
     * The token is the saved Authorization value.
     */
    public static String getUserToken() {
        return getAuth();
    }

    public static String getUserPhone() {
        return get(KEY_PHONE);
    }

    public static String getAccount() {
        return get(KEY_ACCOUNT);
    }

    public static void bindUserPhone(String phone) {
        put(KEY_PHONE, phone);
    }

    public static void setVerifyState(boolean verified) {
        SPUtils.put(app(), KEY_VERIFY, verified);
    }

    public static boolean getVerifyState() {
        return SPUtils.getBoolean(app(), KEY_VERIFY);
    }

    /**
     * Marks the signed-in account: "0" a guest account, "1" a full one (a guest after its upgrade).
     */
    public static void saveYk(String yk) {
        put(KEY_YK, yk);
    }

    /**
     * A guest account is one marked with anything but "1"; an unmarked account is not a guest.
     */
    public static boolean isYk() {
        String yk = get(KEY_YK);
        return !TextUtils.isEmpty(yk) && !"1".equals(yk);
    }

    /**
     * Saves the token and sends it as the common Authorization header of every request; "" clears
     * the token and removes the header, so no stale token goes out.
     */
    public static void saveAuth(String authorization) {
        String value = authorization == null ? "" : authorization;
        put(KEY_AUTH, value);
        if (value.isEmpty()) {
            OkGo.getInstance().getCommonHeaders().remove(KEY_AUTH);
        } else {
            OkGo.getInstance().addCommonHeaders(new HttpHeaders(KEY_AUTH, value));
        }
    }

    public static String getAuth() {
        return get(KEY_AUTH);
    }

    public static void setLoginOkState() {
        SPUtils.put(app(), KEY_LOGIN_OK, true);
    }

    public static boolean getLoginOkState() {
        return SPUtils.getBoolean(app(), KEY_LOGIN_OK);
    }

    public static void clearLoginOkState() {
        SPUtils.put(app(), KEY_LOGIN_OK, false);
    }

    /**
     * Clears the signed-in state and the saved password (the username stays for the login dialog),
     * then tells the engine's logout listeners whether the server accepted the logout.
     */
    public static void logout(boolean serverOk) {
        clearLoginOkState();
        saveAuth("");
        put(KEY_UID, "");
        put(KEY_PHONE, "");
        put(KEY_ACCOUNT, "");
        put(KEY_YK, "");
        SPUtils.put(app(), KEY_VERIFY, false);
        savePwd("");
        // A copy, so a listener may register another one while being told.
        for (LogoutCallBack callBack : new ArrayList<>(DordaDexEngine.getEngineInstance().getLogoutCallBacks())) {
            callBack.logoutCallback(serverOk);
        }
    }

    /**
     * The game id stored by ClusterSdk.init.
     */
    public static String getappid() {
        return get(KEY_GAME_ID);
    }
}
