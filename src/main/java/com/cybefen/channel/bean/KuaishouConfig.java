/*
 * Three string fields filled by name from the parsed JSON. There are getters only, so the values
 * stay as parsed.
 */
package com.cybefen.channel.bean;

/**
 * Read from the kuaishou.json asset.
 */
public class KuaishouConfig {
    private String appId;
    private String appName;
    private String appChannel;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppChannel() {
        return appChannel;
    }
}
