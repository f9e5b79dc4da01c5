/*
 * Holds SDK-wide keys as static fields: shared-preference keys, request header names, blacklist
 * result codes and a file name, plus one mutable value, APPKEY.
 */
package com.dordadex.http.constant;

public class Constant {
    /**
     * Not final and null until something assigns it, so every reader must allow for null.
     */
    public static String APPKEY = null;//SDK 的appkey
    /*
     * 缓存Game_id，
     * */
    public static final String KEY_SP_GAME_ID = "game_id";
    //渠道激活sp key
    public static final String KEY_SP_ACTIVATION_STATUS = "Activation";
    /*
     * 这里是设置请求Header里的key
     * */
    public static final String KEY_HTTP_AUTH_HEADER = "Authorization";
    public static final String KEY_HTTP_ACCEPT_HEADER = "Accept";

    //IP地址黑名单
    public static final int CODE_IP_BLACKLIST = -100;
    //设备黑名单
    public static final int CODE_DEVICE_BLACKLIST = -101;


    //头条回调
    public static final String TOUTIAO_FILE_NAME = "toutiao.json";

    //Android Q/ 10 统计新的设备传入的header
    public static final String KEY_ANDROID_Q_DEVICE_HEADER = "KEY_ANDROID_Q_HEADER";

    public static final String KEY_HTTP_DEVICE_HEADER = "Info";
}
