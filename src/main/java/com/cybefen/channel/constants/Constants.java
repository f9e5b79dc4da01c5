/*
 * Holds the preference keys that ChannelHelper and ClusterSdk read and write. It also holds, for
 * each of four ad channels, the channel name and the config file name that ChannelHelper.init
 * tries to read.
 */
package com.cybefen.channel.constants;

public class Constants {

    /**
     * Cleared by ChannelHelper's local draw. ClusterSdk.queryChannelActivateState keeps its own
     * "first_report_query" flag, so the draw cannot skip the server query.
     */
    public static final String SP_KEY_FIRST_OPEN_APP = "first_open_app";
    public static final String SP_KEY_CHANNEL_ACTIVE_FROM_LOCAL = "channel_active";
    /**
     * ClusterSdk writes this same key as the literal "channel_report" with the server's state, and
     * ChannelHelper.initInActivity reads it with a default of true.
     */
    public static final String CHANNEL_REPORT_SP_KEY = "channel_report";

    /**
     * Unlike its neighbours this key is not final, so any code can reassign it.
     */
    public static String SP_KEY_WX_APP_ID = "wxAppId";

    public static final String SP_KEY_ACTIVE = "active";


    public static final String BYTE_DANCE_CHANNEL_STRING = "toutiao";
    /**
     * Passed to ConfigUtils.readConfig; a non-null result marks that channel as present.
     */
    public static final String BYTE_DANCE_FILE_NAME = "toutiao.json";

    public static final String GDT_CHANNEL_STRING = "gdt";
    public static final String GDT_FILE_NAME = "gdt.json";

    public static final String KUAISHOU_CHANNEL_STRING = "kuaishou";
    public static final String KUAISHOU_FILE_NAME = "kuaishou.json";

    public static final String UC_CHANNEL_STRING = "uc";
    public static final String UC_FILE_NAME = "uc.json";

}
