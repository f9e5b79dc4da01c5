package com.dordadex.http.update.bean;

/**
 * The WeChat cashier page and the Referer it must be fetched with.
 */
public class WxPayOrderBean {
    private String url;
    private String referer;

    public String getUrl() {
        return url;
    }

    public String getReferer() {
        return referer;
    }
}
