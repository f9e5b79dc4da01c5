package com.cybefen.channel.bean;

/**
 * Read from the toutiao.json asset.
 */
public class ByteDanceConfig {
    private String app_id;

    public String getApp_id() {
        return app_id;
    }
}
