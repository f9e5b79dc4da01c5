package com.cybefen.channel.bean;

/**
 * Read from the uc.json asset. report_percent is the share (0..100) of installs that report.
 */
public class UCConfig {
    public int report_percent;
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
