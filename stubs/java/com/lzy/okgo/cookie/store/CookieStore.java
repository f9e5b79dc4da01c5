// Stand-in for the OkGo library (com.lzy.okgo): a small working replacement on OkHttp.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Where CookieJarImpl keeps cookies. */
public interface CookieStore {

    /** Stores the cookies a response from {@code url} set; expired ones delete their stored copy. */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that match {@code url}. */
    List<Cookie> loadCookie(HttpUrl url);
}
