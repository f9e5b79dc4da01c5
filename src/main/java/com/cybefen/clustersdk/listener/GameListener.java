/*
 * Callbacks the SDK makes on the game: login success with the user, login failure, a logout
 * outcome, and payment success or failure.
 */
package com.cybefen.clustersdk.listener;

import com.cybefen.clustersdk.bean.LoginResultBean;
import com.cybefen.clustersdk.bean.PayInfo;

/**
 * What the game hears from the SDK.
 */
public interface GameListener {
    void loginSuccess(LoginResultBean loginResultBean);

    void loginFail();

    void logoutCallback(boolean isLogoutSucc);

    void paySuccess(PayInfo payInfo);

    void payFail(String message);
}
