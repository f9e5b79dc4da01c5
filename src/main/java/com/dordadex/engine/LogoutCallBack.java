package com.dordadex.engine;

public interface LogoutCallBack {
    /**
     * @param isLogoutSucc whether the server accepted the logout; the local state is cleared anyway
     */
    void logoutCallback(boolean isLogoutSucc);
}
