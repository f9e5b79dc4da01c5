package com.cybefen.channel.bean;

/**
 * Read from the gdt.json asset. report_percent is the share (0..100) of installs that report.
 */
public class GDTConfig {
    public int report_percent;
    private String userActionSetId;
    private String appSecretKey;

    public String getUserActionSetId() {
        return userActionSetId;
    }

    public String getAppSecretKey() {
        return appSecretKey;
    }
}
