/*
 * Login result: a user id and token on success, nothing on failure.
 */
package com.dordadex.engine;

public interface UserLoginCallBack {
    void loginSuccess(String uid, String token);

    void loginFail();
}
